/*
 * Lists the user's completed orders, fetched page by page with the status code "OS01", and opens
 * an order's detail when it is tapped. onCreate builds the list, shows a wait dialog and sends the
 * first request. mHandler receives the reply, closes the dialog and the indicator, and
 * parseBillList appends the rows to billBeans, which the adapter shares. Replies that arrive while
 * the activity is paused are dropped, and onResume asks for the same page again, so mIsPause and
 * mReplyDropped must follow the lifecycle together. Pull-up loads further pages until the list
 * holds the reported total; pull-down only closes the indicator.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.BillAdapter;
import com.caltarel.diving.bean.BillBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteBillActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = CompleteBillActivity.class.getSimpleName();
	private ImageView mBackBtn;
	private PullToRefreshListView mPullRefreshListView;
	private BillAdapter billAdapter;
	private ListView bill_lv;
	private List<BillBean> billBeans;
	private WaitDialog mWaitDialog;
	private TextView bill_tv_name;
	private int mPage = 1;
	/**
	 * Rows per page; also the divisor that turns billBeans.size() into the next page number.
	 */
	private int mRow = 10;
	/**
	 * Total order count from the latest successful reply; pull-up compares it with
	 * billBeans.size().
	 */
	private int mTotal;
	private boolean mIsPause;
	/**
	 * Set when a reply was discarded during a pause, so onResume knows to request that page once
	 * more.
	 */
	private boolean mReplyDropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(onClickLister);

		bill_tv_name = (TextView) findViewById(R.id.bill_tv_name);
		bill_tv_name.setText(R.string.complete_order_form);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		bill_lv = mPullRefreshListView.getRefreshableView();
		// Pulling stays disabled until a reply reports more than nine orders.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		bill_lv.setDividerHeight(new DisplayUtil(this).dipToPx(1));
		bill_lv.setSelector(android.R.color.transparent);
		bill_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted down by one before indexing billBeans: tapping position 1
				// opens billBeans.get(0).
				BillBean billBean = billBeans.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("id", billBean.getId());
				intent.setClass(CompleteBillActivity.this,
						BillDeatilActivity.class);
				startActivity(intent);
			}
		});
		billBeans = new ArrayList<BillBean>();
		billAdapter = new BillAdapter(this, billBeans);
		bill_lv.setAdapter(billAdapter);

		// The dialog is created here, so the null check in onPullUpToRefresh finds this instance
		// and reuses it.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// The first request uses page 1, since 1 + 0/10 is 1. "OS01" is the status code sent with
		// every request in this class.
		NetProxyManager.getInstance().toGetOrderList(
				mHandler,
				BaseApplication.getInstance().getmTokenId(),
				"OS01",
				mPage + billBeans.size() / mRow, mRow);
	}

	private View.OnClickListener onClickLister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;

			default:
				break;
			}

		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_ORDER_LIST:
				// A reply that arrives while paused is dropped; onResume then requests the same page
				// again. Every reply handled closes the refresh indicator, failures included.
				if (!mIsPause) {
					if (mWaitDialog != null && mWaitDialog.isShowing()) {
						mWaitDialog.dismiss();
					}
					mPullRefreshListView.onRefreshComplete();
					parseBillList((String) msg.obj);
				} else {
					mReplyDropped = true;
				}
				break;
			}
		};
	};

	private void parseBillList(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			// These two reply strings mark a failed request; any other text is parsed as JSON.
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						BillBean billBean = new BillBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.has("id")) {
							billBean.setId(jsonObject.getString("id"));
						}			
						// "orderNo" is read without a has check, so a row lacking it throws and
						// ends parsing; rows added before it stay in the list.
						billBean.setBillId(jsonObject.getString("orderNo"));		
						if(jsonObject.has("addtime")){
							billBean.setDate(jsonObject.getString("addtime"));
						}	
						// Only the first detail entry that carries "businessIcon" supplies the
						// icon, prefixed with the server's base address; if no entry has one, the
						// icon is not set.
						if(jsonObject.has("detail_list")){
							JSONArray listJson = jsonObject.getJSONArray("detail_list");
							for (int j = 0; j < listJson.length(); j++) {
								JSONObject detailJson = listJson.getJSONObject(j);
								if(detailJson.has("businessIcon")){
									String businessIcon = detailJson.getString("businessIcon");
									billBean.setIcon("http://www.app-server.example/" + businessIcon);
									break;
								}
							}
						}
						billBeans.add(billBean);
					}
					billAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();

					// A zero total only shows a toast; the list and the pull mode stay as they
					// were.
					if (mTotal <= 0) {
						ToastUtil.showShort(this, R.string.not_data);
						return;
					}
					// At ten rows per page, a total of ten or more may need a second page, so both
					// pull directions are enabled.
					if (mTotal > 9) {
						mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsPause = false;
		// Requests the page whose reply was dropped. That reply was never parsed, so
		// billBeans.size() still gives the same page number.
		if (mReplyDropped) {
			mReplyDropped = false;
			NetProxyManager.getInstance().toGetOrderList(
					mHandler,
					BaseApplication.getInstance().getmTokenId(),
					"OS01",
					mPage + billBeans.size() / mRow, mRow);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Replies are dropped from here until onResume clears the flag and asks again.
		mIsPause = true;
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Nothing is reloaded; the indicator is closed after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When every reported order is loaded, for example a total of 20 with 20 rows, no request
		// is sent.
		if (mTotal == billBeans.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this, R.string.searching);
			}
			// mHandler dismisses the dialog when it handles the reply while the activity is not
			// paused.
			mWaitDialog.show();
			// The next page number follows from the loaded rows: 10 rows give 1 + 10/10 = 2.
			NetProxyManager.getInstance().toGetOrderList(
					mHandler,
					BaseApplication.getInstance().getmTokenId(),
					"OS01",
					mPage + billBeans.size() / mRow, mRow);
		}
	}

	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}

	};
}
