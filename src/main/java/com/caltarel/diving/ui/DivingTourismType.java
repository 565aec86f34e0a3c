/*
 * Shows a paged list of diving trips, filtered by the id, type and name extras from the starting
 * intent, and opens DivingTourismDetail for a tapped row. getDivingTourismData works out the next
 * page from the number of rows already held and requests it by feature id when type is "TT",
 * otherwise by area name. The handler passes either reply to parseTourismType, which appends the
 * rows, records the server's total and turns on pulling once that total is above nine. Pull-up
 * then requests further pages until the held rows reach the total, while pull-down only ends the
 * refresh after one second.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingTourismTypeAdapter;
import com.caltarel.diving.bean.DivingTourismBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潜水旅游列表：无参数时列出全部线路，"type"为"TT"按特色、为"AR"按目的地筛选
 */
public class DivingTourismType extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = DivingTourismType.class.getSimpleName();
	private BaseApplication mApplication;
	private PullToRefreshListView mPullRefreshListView;
	private DivingTourismTypeAdapter mAdapter;
	private List<DivingTourismBean> mDivingTourismBeans;
	private String mId;
	private String mType;
	private String mName;
	private WaitDialog mWaitDialog;
	/**
	 * Row count the server reports for the whole query; each successful reply sets it, and it is
	 * compared with the held rows to stop paging.
	 */
	private int mTotal;
	/**
	 * Never reassigned, so it serves as the first page number, 1.
	 */
	private int mPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int mRow = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_type_list);
		// Without extras all three fields stay null: the title falls back to the generic string
		// and the area request is sent with a null name.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mId = bundle.getString("id");
			mType = bundle.getString("type");
			mName = bundle.getString("name");
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);	//禁用下拉刷新功能
		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.setDividerHeight(10);
		listView.setSelector(android.R.color.transparent);

		TextView title = (TextView) findViewById(R.id.diving_type);
		if (mName != null) {
			title.setText(mName);
		} else {
			title.setText(R.string.diving_tourism);
		}
		mApplication = (BaseApplication) getApplication();
		mDivingTourismBeans = new ArrayList<DivingTourismBean>();
		mAdapter = new DivingTourismTypeAdapter(this, mDivingTourismBeans);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 列表头占了第0行
				Intent intent = new Intent(DivingTourismType.this, DivingTourismDetail.class);
				// With the header at position 0, a tap on position 3 reads index 2 of
				// mDivingTourismBeans.
				intent.putExtra("id", mDivingTourismBeans.get(arg2 - 1).getId());
				startActivity(intent);
			}
		});

		getDivingTourismData();
	}

	/**
	 * 获取旅游数据
	 */
	private void getDivingTourismData() {
		// One wait dialog is created on first use and reused for every page request;
		// parseTourismType dismisses it.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// With mRow at 10: no rows gives page 1, 10 rows gives page 2, and 20 rows gives page 3.
		int page = mPage + mDivingTourismBeans.size() / mRow;
		if ("TT".equals(mType)) {
			// The feature request filters by the id extra, while the area request below filters by
			// the name extra.
			NetProxyManager.getInstance().toGetTravelFeature(mHandler, mApplication.getmTokenId(), mId, page, mRow);
		} else {
			// 目的地按名称筛选，无参数时不筛选
			NetProxyManager.getInstance().toGetTravelArea(mHandler, mApplication.getmTokenId(), mName, page, mRow);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_TRAVEL_AREA:
			case MessageContants.MSG_TRAVEL_FEATURE:
				parseTourismType((String) msg.obj);
				// A failed page also ends the pull-up.
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		};
	};

	private void parseTourismType(String result) {
		if (mWaitDialog != null && mWaitDialog.isShowing())
			mWaitDialog.dismiss();
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				JSONObject obj = json.getJSONObject("obj");
				// getInt throws if total is missing; the catch then only logs, and no rows are
				// added.
				mTotal = obj.getInt("total");
				JSONArray jsonArray = obj.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DivingTourismBean bean = new DivingTourismBean();
					if (jsonObject.has("id"))
						bean.setId(jsonObject.getString("id"));
					if (jsonObject.has("name"))
						bean.setName(jsonObject.getString("name"));
					if (jsonObject.has("icon"))
						bean.setUri(jsonObject.getString("icon"));
					if (jsonObject.has("sumary"))
						bean.setSumary(jsonObject.getString("sumary"));
					if (jsonObject.has("price"))
						bean.setPrice(jsonObject.getString("price"));
					// Rows are appended and never cleared, so the list grows by one page per
					// reply.
					mDivingTourismBeans.add(bean);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// A total of 0 shows the no-data toast. A total of 25 turns on pulling in both
				// directions, while a total of 7 leaves pulling disabled.
				if (mTotal <= 0) {
					ToastUtil.showShort(this, R.string.not_data);
				} else if (mTotal > 9) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				ToastUtil.showShort(this, json.getString("msg"));
			}
		} catch (Exception ex) {
			Log.e(TAG, "" + ex.getMessage());
		}
	}

	/**
	 * Ends the refresh state; both pull callbacks post it through mHandler one second later when
	 * they send no request.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		//禁用下拉刷新功能
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Equal counts mean every row is already held; otherwise the next page is requested and
		// the handler ends the refresh when the reply arrives.
		if (mTotal == mDivingTourismBeans.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getDivingTourismData();
		}
	}

}
