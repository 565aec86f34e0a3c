/*
 * Shows the diving addresses of one area or one feature in a paged pull-to-refresh list, chosen by
 * the "id", "type" and "name" intent extras. onCreate sets the title to the name and loads the
 * first page. getDivingAddressData sends a feature request when type is "FT" and an area request
 * otherwise. Both kinds of reply reach mHandler and go to parseAddressType, which appends rows to
 * mDivingAddressBeans (the list the adapter shows) and turns on pulling once the total exceeds 9.
 * Pull-up loads further pages until the list size matches the total, and a row tap opens
 * DivingAddressDetail with that row's id.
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
import com.caltarel.diving.adapter.DivingAddressTypeAdapter;
import com.caltarel.diving.bean.DivingAddressBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingAddressType extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private final String TAG = DivingAddressType.class.getSimpleName();
	private BaseApplication mApplication;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private DivingAddressTypeAdapter mAdapter;
	private TextView mDivingAddressType;
	private ImageView mBackBtn;
	private List<DivingAddressBean> mDivingAddressBeans;
	/**
	 * Id of the area or feature, sent with every page request.
	 */
	private String mId;
	/**
	 * "FT" selects the feature request; any other value selects the area request.
	 */
	private String mType;
	/**
	 * Shown as the screen title.
	 */
	private String mName;
	private WaitDialog mWaitDialog;
	/**
	 * Total rows the server reports; compared with the list size to stop paging.
	 */
	private int mTotal;
	/**
	 * Pages count from 1; the page requested is mPage + loaded rows / mRow.
	 */
	private int mPage = 1;
	private int mRow = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_type_list);
		Bundle bundle = getIntent().getExtras();
		mId = bundle.getString("id");
		mType = bundle.getString("type");
		mName = bundle.getString("name");
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);	//禁用下拉刷新功能
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(10);
		mListView.setSelector(android.R.color.transparent);
		
		mDivingAddressType = (TextView) findViewById(R.id.diving_type);
		// The title shows the name extra as it was passed in.
		mDivingAddressType.setText(mName);
		mApplication = (BaseApplication) this.getApplication();
		mDivingAddressBeans = new ArrayList<DivingAddressBean>();
		mAdapter = new DivingAddressTypeAdapter(this, mDivingAddressBeans);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// Position 0 is the pull-to-refresh header row, so the clicked position minus one
				// is the index into the list.
				intent.putExtra("id", mDivingAddressBeans.get(arg2 - 1)
						.getId());
				intent.setClass(DivingAddressType.this,
						DivingAddressDetail.class);
				startActivity(intent);
			}
		});

		// The list is empty here, so this first call asks for page 1 + 0 / 10 = 1.
		getDivingAddressData();
	}
	
	/**
	 * 获取地址数据
	 */
	private void getDivingAddressData() {
		// The dialog is created once and shown again for every later page.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// Both requests use the same page number, for example 10 loaded rows gives page 2, and
		// both reply to mHandler.
		if(mType.equals("FT")){
			NetProxyManager.getInstance().toGetAddressFeature(mHandler,mApplication.getmTokenId(), mId,mPage + mDivingAddressBeans.size() / mRow,mRow);
		}else{
			NetProxyManager.getInstance().toGetAddressArea(mHandler,mApplication.getmTokenId(), mId,mPage + mDivingAddressBeans.size() / mRow,mRow);
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Area and feature replies share one parser because they carry the same JSON shape.
			case MessageContants.MSG_ADDRESS_AREA_LIST:
				parseAddressType((String) msg.obj);
				break;
			case MessageContants.MSG_ADDRESS_FEATURE_LIST:
				parseAddressType((String) msg.obj);
				break;
			}
		};
	};
	
	private void parseAddressType(String result) {
		// The dialog is dismissed before anything else, so it closes on network errors and parse
		// failures too.
		if (mWaitDialog != null && mWaitDialog.isShowing())
			mWaitDialog.dismiss();
		// "Error 1" and "Error 2" are reported as a network error without any parsing.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");
					// A missing key throws, and the catch below only logs it.
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DivingAddressBean divingAddressBean = new DivingAddressBean();
						if (jsonObject.has("id"))
							divingAddressBean.setId(jsonObject.getString("id"));
						if (jsonObject.has("name"))
							divingAddressBean.setName(jsonObject.getString("name"));
						if (jsonObject.has("icon"))
							divingAddressBean.setUri(jsonObject.getString("icon"));
						if (jsonObject.has("sumary"))
							divingAddressBean.setSumary(jsonObject.getString("sumary"));
						// Rows accumulate across pages; nothing clears the list in this class.
						mDivingAddressBeans.add(divingAddressBean);
					}
					mAdapter.notifyDataSetChanged();

					mPullRefreshListView.onRefreshComplete();
					if (mTotal <= 0) {
						ToastUtil.showShort(this, R.string.not_data);
					} else {
						// A total of 10 or more turns on pulling in both directions, which is how
						// pull-up first becomes possible.
						if (mTotal > 9) {
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {
					// When success is false, the server's "msg" text is shown as the toast.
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
	
	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * Pull-down loads nothing; it only closes the indicator through mRefresCompleteRunnable one
	 * second later.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		//禁用下拉刷新功能
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Paging ends only when the list size equals the total exactly; for example, 15 of 15
		// shows the no-more-data toast.
		if (mTotal == mDivingAddressBeans.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			// Otherwise the next page is requested, and the page number comes from the current
			// list size.
			getDivingAddressData();
		}
	}

}
