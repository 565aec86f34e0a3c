/*
 * Shows the signed-in user's collected equipment in a pull-to-refresh list, fetched ten rows at a
 * time through toGetEquipCollectlist. onCreate sets up the adapter over mEquipmentList and
 * requests the first page. The reply travels through mHandler to parseEquip, which appends
 * EquipmentBean rows and notifies the adapter. Pulling starts disabled and is switched on only
 * after a reply reports a large enough total. After that, pull-up keeps requesting pages until the
 * list holds the server total. A return from the equipment detail screen empties the list and
 * reloads the first page.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.EquipmentTypeAdapter;
import com.caltarel.diving.bean.EquipmentBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.EquipmentDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionEquipment extends Activity implements OnRefreshListener2<ListView> {

	private final String TAG = CollectionEquipment.class.getSimpleName();

	private ImageView mBackBtn;

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private TextView mEquipmentType;

	private EquipmentTypeAdapter mAdapter;

	private List<EquipmentBean> mEquipmentList;

	private BaseApplication mApplication;

	/**
	 * Base page; the requested page adds to it the number of full pages of mRow already held.
	 */
	private int mPage = 1;
	private int mRow = 10;
	/**
	 * Server total from the last successful reply; it stays zero until then and is checked against
	 * the list size on pull-up.
	 */
	private int mTotal;

	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_type_list);

		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectionEquipment.this.finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(10);
		// Pulling starts disabled. parseEquip turns on both directions once a total above 9
		// arrives, so a list with fewer rows never offers pull-up.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);

		mEquipmentList = new ArrayList<EquipmentBean>();
		mAdapter = new EquipmentTypeAdapter(this, mEquipmentList);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent();
				// Subtracts one because the clicked position counts one row ahead of
				// mEquipmentList, so the first data row arrives as position 1.
				intent.putExtra("id", mEquipmentList.get(position - 1).getId());
				intent.setClass(CollectionEquipment.this, EquipmentDetail.class);
				// Every return from EquipmentDetail lands in onActivityResult, which reloads the
				// list.
				startActivityForResult(intent, 0);
			}
		});

		mEquipmentType = (TextView) findViewById(R.id.equipment_type);
		mEquipmentType.setText(R.string.equipment);

		mApplication = (BaseApplication) getApplication();
		getEquipmentData();
	}

	private void getEquipmentData() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// The page comes from the rows held: 0 rows asks for page 1, and 10 rows asks for 1 +
		// 10/10 = page 2.
		NetProxyManager.getInstance().toGetEquipCollectlist(mHandler, mApplication.getmTokenId(), mPage + mEquipmentList.size() / mRow, mRow);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the equipment-list reply is handled, and the dialog is closed before parsing,
			// so a parse failure still removes it.
			case MessageContants.MSG_COLLECT_EQUIP_LIST:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseEquip((String) msg.obj);
				// A failed reply also ends a pull-up; this does nothing when not refreshing.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private void parseEquip(String result) {

		// These two reply strings are shown as a network error; the list and mTotal stay
		// unchanged.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				mTotal = obj.getInt("total");
				JSONArray jsonArray = obj.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					EquipmentBean equipmentBean = new EquipmentBean();
					if (jsonObject.has("id")) {
						equipmentBean.setId(jsonObject.getString("id"));
					}
					// Equipment rows use the equipName, equipIcon and equipSumary keys. Each is
					// optional, and an absent key leaves the property unset.
					if (jsonObject.has("equipName")) {
						equipmentBean.setName(jsonObject.getString("equipName"));
					}
					if (jsonObject.has("equipIcon")) {
						equipmentBean.setUri(jsonObject.getString("equipIcon"));
					}
					if (jsonObject.has("equipSumary")) {
						equipmentBean.setSumary(jsonObject.getString("equipSumary"));
					}
					if (jsonObject.has("price")) {
						equipmentBean.setPrice(jsonObject.getString("price"));
					}
					// New rows are appended after those already held.
					mEquipmentList.add(equipmentBean);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (mTotal <= 0) {
					ToastUtil.showShort(this, R.string.not_data);
					return;
				}
				// For example, a total of 8 keeps pulling disabled and a total of 12 enables it. A
				// total of 0 has already returned above, leaving it disabled.
				if (mTotal > 9) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception ex) {
			// Errors are only logged; rows appended before the failure stay in mEquipmentList.
			Log.e(TAG, ex.getMessage());
		}
	}

	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down does not reload; it only closes the indicator after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Matching counts mean every row is held, so a message is shown and the indicator closes
		// without a request.
		if (mTotal == mEquipmentList.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getEquipmentData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Emptying the list resets the page computation to page 1, so only the first 10 rows
		// return.
		mEquipmentList.clear();
		mAdapter.notifyDataSetChanged();
		getEquipmentData();
	}

}
