/*
 * Shows a paged, pull-to-refresh list of collected dive log cards requested with the "LT02" type,
 * and opens a detail screen for a tapped card. refreshActivityList sends each request with
 * mainHandler as the reply target. The handler dismisses the dialog, lets parselogInfo append
 * cards to mlist, and ends the refresh. Paging is derived from how many cards mlist already holds,
 * checked against the server total in mTotal. Coming back from the detail screen rebuilds the list
 * at its former length.
 */
package com.caltarel.diving.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingLogPagerAdapter;
import com.caltarel.diving.bean.DiveLogBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingLogPagerDetailActivity;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionLogPagerFragment extends Fragment implements OnRefreshListener2<ListView> {

	private final String TAG = CollectionLogPagerFragment.class.getSimpleName();

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private DivingLogPagerAdapter madapter;

	/**
	 * Cards loaded so far; the adapter reads this list directly, and its size drives paging and
	 * the no-more-data check.
	 */
	private ArrayList<DiveLogBean> mlist = new ArrayList<DiveLogBean>();

	private WaitDialog mWaitDialog;

	private int mCurrPage = 1;

	private final int mRows = 10;

	/**
	 * Server-reported card count; it is 0 until a reply includes "total".
	 */
	private int mTotal;

	private String mAccountId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.log_pager_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView = mPullRefreshListView.getRefreshableView();
		// Disabled until a reply reports more than 9 cards.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mListView.setSelector(android.R.color.transparent);
		madapter = new DivingLogPagerAdapter(getActivity(), mlist);
		mListView.setDividerHeight(new DisplayUtil(getActivity()).dipToPx(1));
		mListView.setAdapter(madapter);
		mListView.setOnItemClickListener(itemClickListener);
		refreshActivityList();
	}

	public void refreshActivityList() {
		String tokenid = BaseApplication.getInstance().getmTokenId();
		// No token means no request and no dialog.
		if (tokenid != null && !"".equals(tokenid)) {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(getActivity(), R.string.loading_data);
			}
			mWaitDialog.show();
			// Page to fetch, e.g. 10 cards held gives 1 + 10 / 10 = page 2.
			int currpage = mCurrPage + mlist.size() / mRows;
			NetProxyManager.getInstance().toGetCollectionLogCollectlist(mainHandler, tokenid, currpage, mRows, "LT02");
		}
	}

	/**
	 * Runs on the looper of the thread that creates the fragment, so it may touch the views
	 * directly.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_LOG_LIST:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				String result = (String) msg.obj;
				parselogInfo(result);
				// A failed reply closes the pull-up indicator as well.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down only closes the indicator after one second; no data is fetched.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When the list already holds the reported total, a toast says nothing more can be loaded.
		if (mTotal == mlist.size()) {
			ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			refreshActivityList();
		}
	}

	private void parselogInfo(String result) {
		// Either error string counts as a network failure; a toast is shown and mlist is left as
		// it is.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(getActivity(), R.string.network_error);
			return;
		}
		Log.i(TAG, "parselogInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				if (obj.has("total")) {
					mTotal = obj.getInt("total");
				}

				JSONArray rows = obj.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject carddivingobj = (JSONObject) rows.get(i);

					// "fileSrc" is required here; a card without it throws, ends the loop, and
					// drops the cards after it.
					String fileSrc = carddivingobj.getString("fileSrc");

					DiveLogBean bean = new DiveLogBean();

					if (carddivingobj.has("id")) {
						bean.setId(carddivingobj.getString("id"));
					}

					// The server path is joined to a fixed base address to form the image
					// location.
					bean.setFileSrc("http://www.app-host.example/" + fileSrc);
					// The summary stays unset on the bean when the reply has no "sumary" field.
					if (carddivingobj.has("sumary")) {
						String sumary = carddivingobj.getString("sumary");
						bean.setSummary(sumary);
					}
					mlist.add(bean);
				}

				madapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// Both pull directions open once the total reaches 10, one full page.
				if (mTotal > 0 && mTotal > 9) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}

			} else {
				// A reply with success false has its "msg" shown as a toast.
				String msg = json.getString("msg");
				ToastUtil.showShort(getActivity(), msg);
			}

		} catch (Exception e) {
			// Parse errors are only logged; the handler closes the indicator afterwards.
			Log.e(TAG, e.getMessage());
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// the list view's first position is taken by the pull-to-refresh header
			String diveLogId = mlist.get(pos - 1).getId();
			Intent intent = new Intent(getActivity(), DivingLogPagerDetailActivity.class);
			intent.putExtra("id", diveLogId);
			intent.putExtra("accountId", mAccountId);
			// Request code 20 triggers the rebuild in onActivityResult.
			startActivityForResult(intent, 20);
		}
	};

	/**
	 * Delayed closer shared by both pull callbacks.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With the list cleared first, refreshActivityList starts again at page 1.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			mlist.clear();
			madapter.notifyDataSetChanged();
			refreshActivityList();
		}

		// Runs for any result code. Page 1 is requested with rows set to the old count, e.g. 30
		// cards gives one request for 30, so the list is restored at its previous length.
		if (requestCode == 20) {
			String tokenid = BaseApplication.getInstance().getmTokenId();
			if (tokenid != null && !"".equals(tokenid)) {
				int size = mlist.size();
				mlist.clear();
				madapter.notifyDataSetChanged();
				int currpage = 1;
				NetProxyManager.getInstance().toGetCollectionLogCollectlist(mainHandler, tokenid, currpage, size, "LT02");
			}
		}
	}
}
