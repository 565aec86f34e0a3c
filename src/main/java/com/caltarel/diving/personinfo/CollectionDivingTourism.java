/*
 * Shows the signed-in user's collected diving-tourism items in a pull-to-refresh list, fetched ten
 * rows at a time. onCreate builds the list over mDivingTourismBeans and asks for the first page.
 * getDivingTourismData sends the request with the token held by BaseApplication. The reply comes
 * back through mHandler to parseTourism, which appends the rows and refreshes the adapter. Pulling
 * up asks for the next page until the number of rows held equals the server total, while pulling
 * down only closes the refresh indicator. Returning from a detail screen empties the list and
 * loads the first page again.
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
import com.caltarel.diving.adapter.DivingTourismTypeAdapter;
import com.caltarel.diving.bean.DivingTourismBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingTourismDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionDivingTourism extends Activity implements OnRefreshListener2<ListView> {

	private final String TAG = CollectionDivingTourism.class.getSimpleName();

	private ImageView mBackBtn;

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private TextView mDivingTourismType;

	private DivingTourismTypeAdapter mAdapter;

	private List<DivingTourismBean> mDivingTourismBeans;

	private BaseApplication mApplication;

	/**
	 * Base page number; the page actually requested is this plus the number of full pages of mRow
	 * already held.
	 */
	private int mPage = 1;
	private int mRow = 10;
	/**
	 * Server count over all pages from the last successful reply; it stays zero until one arrives
	 * and is compared with the list size to decide whether pull-up fetches more.
	 */
	private int mTotal;

	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_type_list);

		// Hides a block of the shared list layout that this screen does not use.
		findViewById(R.id.diving_toursim_layout).setVisibility(View.GONE);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectionDivingTourism.this.finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(10);
		// Both pull directions are on from the start, so the later switch to BOTH in parseTourism
		// leaves this screen unchanged.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);

		mDivingTourismBeans = new ArrayList<DivingTourismBean>();
		mAdapter = new DivingTourismTypeAdapter(this, mDivingTourismBeans);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent();
				// Subtracts one because the clicked position counts one row ahead of
				// mDivingTourismBeans, so the first data row arrives as position 1.
				intent.putExtra("id", mDivingTourismBeans.get(position - 1).getId());
				intent.setClass(CollectionDivingTourism.this, DivingTourismDetail.class);
				// Any return from the detail screen, whatever its result code, reaches
				// onActivityResult, which reloads the list.
				startActivityForResult(intent, 0);
			}
		});

		mDivingTourismType = (TextView) findViewById(R.id.diving_type);
		mDivingTourismType.setText(R.string.diving_tourism);

		mApplication = (BaseApplication) getApplication();
		getDivingTourismData();
	}

	private void getDivingTourismData() {
		// The dialog is created once and reused; only the reply message in mHandler dismisses it.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// The page is derived from the rows held. For example, 0 rows gives 1 + 0/10 = page 1, and
		// 20 rows gives 1 + 2 = page 3.
		NetProxyManager.getInstance().toGetTravllCollectlist(mHandler, mApplication.getmTokenId(), mPage + mDivingTourismBeans.size() / mRow, mRow);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only the collected-tourism reply is handled. The dialog is closed before parsing, so
			// it goes away even when parsing fails.
			case MessageContants.MSG_COLLECT_TRVALL_LIST:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseTourism((String) msg.obj);
				// A failed reply also ends a pull-up; this does nothing when not refreshing.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private void parseTourism(String result) {

		// These two reply strings are reported as a network failure; nothing is appended and
		// mTotal keeps its previous value.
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
					DivingTourismBean divingTourismBean = new DivingTourismBean();
					// Each field is optional, so a missing key leaves that bean property unset
					// instead of failing the row.
					if (jsonObject.has("id")) {
						divingTourismBean.setId(jsonObject.getString("id"));
					}
					if (jsonObject.has("name")) {
						divingTourismBean.setName(jsonObject.getString("name"));
					}
					if (jsonObject.has("icon")) {
						divingTourismBean.setUri(jsonObject.getString("icon"));
					}
					if (jsonObject.has("sumary")) {
						divingTourismBean.setSumary(jsonObject.getString("sumary"));
					}
					if (jsonObject.has("price")) {
						divingTourismBean.setPrice(jsonObject.getString("price"));
					}
					// Rows are appended, never replaced, so each page adds to the rows already
					// shown.
					mDivingTourismBeans.add(divingTourismBean);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				if (mTotal <= 0) {
					ToastUtil.showShort(this, R.string.not_data);
					return;
				}
				if (mTotal > 9) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Closes the refresh indicator. Both pull callbacks post it with a one-second delay when they
	 * make no request.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down never reloads data; it only ends the indicator one second later.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Equal counts mean every row is held: with a total of 23 and 23 rows shown, no request is
		// sent.
		if (mTotal == mDivingTourismBeans.size()) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getDivingTourismData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing first makes the page computation restart at page 1, so only the first 10 rows
		// return, however many were shown before.
		mDivingTourismBeans.clear();
		mAdapter.notifyDataSetChanged();
		getDivingTourismData();
	}

}
