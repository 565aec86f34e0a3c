/*
 * Shows a paged list of dive logs, optionally for one account, loaded from the server ten at a
 * time. refreshActivityList asks NetProxyManager for the next page with mainHandler as the
 * callback. The handler dismisses the wait dialog, parselogInfo appends the rows to mlist (which
 * the adapter shares), and the refresh indicator closes. Pulling stays off until a reply reports
 * more than nine logs; pull-up then loads more until mlist reaches mTotal, and pull-down only
 * closes its indicator. Coming back from a log's detail screen reloads as many rows as were shown,
 * in one request.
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

public class LogPagerFragment extends Fragment implements
		OnRefreshListener2<ListView> {

	private final String TAG = LogPagerFragment.class.getSimpleName();
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Backing list shared with the adapter; it grows only by appending parsed rows and is cleared
	 * before a reload.
	 */
	private ArrayList<DiveLogBean> mlist = new ArrayList<DiveLogBean>();
	private int mCurrPage = 1;
	/**
	 * Page size, also used as the divisor when working out the next page number.
	 */
	private final int mRows = 10;
	private DivingLogPagerAdapter madapter;
	/**
	 * Server-reported count of all logs, compared with mlist.size() to decide whether pull-up has
	 * anything left.
	 */
	private int mTotal;
	private WaitDialog mWaitDialog;
	/**
	 * Stays null when the arguments lack "accountId", and is passed unchanged to both the list
	 * request and the detail screen.
	 */
	private String mAccountId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.log_pager_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		if(getArguments().containsKey("accountId"))
			mAccountId = getArguments().getString("accountId");
		initView();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView = mPullRefreshListView.getRefreshableView();
		// Gestures stay disabled until parselogInfo sees more than nine logs, so a short list
		// shows no pull indicators.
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
		// Without a token no request is sent and the wait dialog is not shown.
		if (tokenid != null && !"".equals(tokenid)) {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(getActivity(), R.string.loading_data);
			}
			mWaitDialog.show();
			// The page number comes from rows already held: with 20 logs in mlist and mRows 10 it
			// is 1 + 20 / 10 = 3, so the next ten are appended.
			NetProxyManager.getInstance().toGetLogCollectlist(mainHandler,
					tokenid, mCurrPage + (mlist.size() / mRows),
					mRows, "LT02", mAccountId);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Nothing is fetched on pull-down; the indicator is just closed after one second.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When every reported log is already loaded, no request is made and the indicator is
		// closed after one second.
		if(mTotal == mlist.size()){
			ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		}
		else
			refreshActivityList();
	}

	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// log list response
			case MessageContants.MSG_LOG_LIST:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				
				// Parsing runs before the indicator closes, so the new rows are in the adapter by
				// then.
				parselogInfo((String) msg.obj);
				// A failed reply closes the pull-up indicator as well.
				mPullRefreshListView.onRefreshComplete();
				break;

			}
		}
	};

	private void parselogInfo(String result) {
		// These two strings arrive instead of JSON when the request failed. Nothing is added, and
		// the handler closes the refresh indicator afterwards.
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
				// Without "total" in the reply, mTotal keeps its earlier value.
				if (obj.has("total"))
					mTotal = obj.getInt("total");
				JSONArray rows = obj.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject logobj = (JSONObject) rows.get(i);
					// "fileSrc" is required: getString throws when it is absent, and the catch
					// below then skips the rest of the page while keeping rows already appended.
					String fileSrc = logobj.getString("fileSrc");
					DiveLogBean bean = new DiveLogBean();
					if (logobj.has("id"))
						bean.setId(logobj.getString("id"));
					// The relative file path is joined to a fixed server base to form the full
					// address.
					bean.setFileSrc("http://www.app-server.example/" + fileSrc);
					// The reply spells this key "sumary".
					if (logobj.has("sumary"))
						bean.setSummary(logobj.getString("sumary"));
					mlist.add(bean);
				}
				madapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// More than nine logs, at least one full page, turns on both pull directions;
				// nothing here sets it back to DISABLED.
				if(mTotal > 0){
					if(mTotal > 9)
						mPullRefreshListView.setMode(Mode.BOTH);
				}
				
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(getActivity(), msg);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The pull-to-refresh list places its header above the rows, so pos is shifted by one
			// to index mlist.
			String diveLogId = mlist.get(pos - 1).getId();
			Intent intent = new Intent(getActivity(),
					DivingLogPagerDetailActivity.class);
			intent.putExtra("id", diveLogId);
			intent.putExtra("accountId", mAccountId);
			// Request code 20 is matched in onActivityResult to reload the list on return.
			startActivityForResult(intent, 20);
		}
	};

	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With mlist emptied first, refreshActivityList computes page mCurrPage + 0, restarting
		// from the first page.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			mlist.clear();
			madapter.notifyDataSetChanged();
			refreshActivityList();
		}
		// Runs for any result code. Example: with 25 logs shown it asks for page 1 with 25 rows,
		// refilling the list in one reply without the wait dialog.
		if(requestCode == 20){
			String tokenid = BaseApplication.getInstance().getmTokenId();
			if (tokenid != null && !"".equals(tokenid)) {
				int size = mlist.size();
				mlist.clear();
				madapter.notifyDataSetChanged();
				NetProxyManager.getInstance().toGetLogCollectlist(mainHandler,
						tokenid, 1,
						size, "LT02", mAccountId);
			}
		}
	}
}
