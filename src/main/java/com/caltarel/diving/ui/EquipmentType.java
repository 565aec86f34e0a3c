/*
 * Shows the equipment for one category or brand in a pull-to-refresh list and opens
 * EquipmentDetail for a tapped row. onCreate reads the id, type and display name from the starting
 * intent and immediately requests the first page. getEquipmentData picks the type or brand request
 * by mType. Both replies reach mHandler and go through the same parseEquip, which appends rows to
 * the adapter-shared list and enables paging once the total exceeds nine. Pull-up calls
 * getEquipmentData again until the list size reaches the reported total.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.EquipmentTypeAdapter;
import com.caltarel.diving.bean.EquipmentBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EquipmentType extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = EquipmentType.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * mPage is the first page number, mTotal the server's last reported count, and mRow the page
	 * size sent with each request.
	 */
	private int mPage = 1, mTotal, mRow = 10;

	private ImageView mBackBtn; // 返回按钮
	private TextView mEquipmentType;

	private List<EquipmentBean> mEquipmentList;
	private EquipmentTypeAdapter mAdapter;
	/**
	 * Taken from the starting intent: mId selects the group, mType chooses the request, and mName
	 * becomes the title.
	 */
	private String mId, mName, mType;
	private WaitDialog mWaitDialog;

	private BaseApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_type_list);
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras, since getExtras is dereferenced directly here.
		mId = extras.getString("id");
		mType = extras.getString("type");
		mName = extras.getString("name");
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EquipmentType.this.finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshListView.getRefreshableView();

		// Converts a one-dip divider to pixels so the gap looks the same across screen densities.
		mListView.setDividerHeight(new DisplayUtil(this).dipToPx(1.0F));
		mListView.setSelector(android.R.color.transparent);
		// Paging is off until parseEquip sees more than nine results.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);
		mEquipmentList = new ArrayList<EquipmentBean>();
		mAdapter = new EquipmentTypeAdapter(this, mEquipmentList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The refreshable list's item positions are one ahead of mEquipmentList, so one is
				// subtracted to reach the tapped bean.
				intent.putExtra("id", mEquipmentList.get(position - 1).getId());
				intent.setClass(EquipmentType.this, EquipmentDetail.class);
				startActivity(intent);
			}
		});

		mEquipmentType = (TextView) findViewById(R.id.equipment_type);
		mEquipmentType.setText(mName);

		mApplication = (BaseApplication) getApplication();
		// Loads page 1, since the list is still empty and 1 + 0 / 10 equals 1.
		getEquipmentData();
	}

	private void getEquipmentData() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// The type "ET" requests the equipment-type list; any other type requests the brand list
		// with the same id and paging.
		if (mType.equals("ET")) {
			NetProxyManager.getInstance().toGetEquipTypelist(mHandler,
					mApplication.getmTokenId(), mId,
					mPage + mEquipmentList.size() / mRow, mRow);
		} else {
			NetProxyManager.getInstance().toGetEquipBrandlist(mHandler,
					mApplication.getmTokenId(), mId,
					mPage + mEquipmentList.size() / mRow, mRow);
		}
	}

	/**
	 * Bound to the main thread that builds the activity; type and brand replies get identical
	 * handling.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_EQUIP_TYPE_LIST:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseEquip((String) msg.obj);
				break;
			case MessageContants.MSG_EQUIP_BRAND_LIST:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseEquip((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	private void parseEquip(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");
					// The total counts every item in the group on the server; pull-up compares it
					// with the number of rows loaded.
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					JSONObject jsonObject;
					EquipmentBean equipmentBean;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						equipmentBean = new EquipmentBean();
						if (jsonObject.has("id")) {
							equipmentBean.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("equipName")) {
							equipmentBean.setName(jsonObject
									.getString("equipName"));
						}
						if (jsonObject.has("equipIcon")) {
							equipmentBean.setUri(jsonObject
									.getString("equipIcon"));
						}
						if (jsonObject.has("equipSumary")) {
							equipmentBean.setSumary(jsonObject
									.getString("equipSumary"));
						}
						if (jsonObject.has("price")) {
							equipmentBean.setPrice(jsonObject
									.getString("price"));
						}
						mEquipmentList.add(equipmentBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					if (mTotal <= 0) {
						ToastUtil.showShort(this, R.string.not_data);
					} else {
						// A total of 10 or more, at least one full page of mRow, enables pull in
						// both directions; for example 25 enables it and 7 does not.
						if (mTotal > 9) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		// A failed page also ends the pull-up.
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down fetches nothing and only closes the indicator after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When the loaded rows equal the total, for example 25 of 25, the indicator closes after a
		// delay; otherwise the next page is requested.
		if (mTotal == mEquipmentList.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getEquipmentData();
		}
	}

	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};
}
