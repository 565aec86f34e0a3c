/*
 * Shows a paged, pull-to-refresh list of collected dive logs requested with the "LT01" type, and
 * opens a detail screen for a tapped row. Requests go through NetProxyManager with mainHandler as
 * the reply target. The handler dismisses the wait dialog, lets parselogInfo append the parsed
 * rows to mlist, and closes the refresh indicator. The size of mlist sets which page is asked for
 * next, and mTotal decides whether a pull-up fetches more. Returning from the detail screen clears
 * the list and reloads all rows that were shown.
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
import com.caltarel.diving.adapter.DivingLogEletronicAdapter;
import com.caltarel.diving.bean.DiveLogBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingLogElectronicDetailActivity;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionLogElectronicFragment extends Fragment implements OnRefreshListener2<ListView> {

	private final String TAG = CollectionLogElectronicFragment.class.getSimpleName();

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;

	private DivingLogEletronicAdapter madapter;

	/**
	 * Every row loaded so far, in server order; the adapter shows this same list, so each change
	 * is followed by notifyDataSetChanged.
	 */
	private ArrayList<DiveLogBean> mlist = new ArrayList<DiveLogBean>();

	private WaitDialog mWaitDialog;

	/**
	 * Base page number; refreshActivityList adds the number of full pages already loaded to it.
	 */
	private int mCurrPage = 1;

	private final int mRows = 10;

	/**
	 * Row count reported by the server; it stays 0 until a reply carries "total".
	 */
	private int mTotal;

	private String mAccountId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.log_electronic_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		// Pulling stays off until parselogInfo sees more than 9 rows in total.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(android.R.color.transparent);
		madapter = new DivingLogEletronicAdapter(getActivity(), mlist);
		mListView.setDividerHeight(new DisplayUtil(getActivity()).dipToPx(1));
		mListView.setAdapter(madapter);
		mListView.setOnItemClickListener(itemClickListener);
		// The first page is requested only once the view hierarchy exists.
		refreshActivityList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void refreshActivityList() {
		String tokenid = BaseApplication.getInstance().getmTokenId();
		// Without a token, no request is sent and no dialog is shown.
		if (tokenid != null && !"".equals(tokenid)) {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(getActivity(), R.string.loading_data);
			}
			mWaitDialog.show();
			// Next page is derived from rows held, e.g. 20 rows loaded gives 1 + 20 / 10 = page 3;
			// an empty list gives page 1.
			int currpage = mCurrPage + mlist.size() / mRows;
			// The reply comes back to mainHandler as MSG_LOG_LIST with the raw response string in
			// obj.
			NetProxyManager.getInstance().toGetCollectionLogCollectlist(mainHandler, tokenid, currpage, mRows, "LT01");
		}
	}

	/**
	 * The no-argument Handler posts to the looper of the thread that builds this fragment, so
	 * parsing and list updates run there.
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
		// Pull-down does not reload; it only closes the indicator after one second.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Equal counts mean every row the server reported is already in mlist, so nothing is
		// requested.
		if (mTotal == mlist.size()) {
			ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			refreshActivityList();
		}
	}

	private void parselogInfo(String result) {
		// These two strings are treated as a network failure: a toast is shown and the list is
		// left untouched.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(getActivity(), R.string.network_error);
			return;
		}
		Log.i(TAG, "parselogInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			// The reply is expected as {success, obj:{total, rows:[...]}} or, on failure,
			// {success:false, msg}.
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				if (obj.has("total")) {
					mTotal = obj.getInt("total");
				}

				// Rows are appended, never replaced, so each page extends the list below earlier
				// ones.
				JSONArray rows = obj.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject logobj = (JSONObject) rows.get(i);

					// "id" is required; a row without it throws and ends the loop, and later rows
					// are dropped. Every other field falls back to an empty string.
					String id = logobj.getString("id");
					String diveDate = "";
					if (logobj.has("diveDate")) {
						diveDate = logobj.getString("diveDate");
					}

					String diveAddress = "";
					if (logobj.has("diveAddress")) {
						diveAddress = logobj.getString("diveAddress");
					}

					String diveTypeZh = "";
					if (logobj.has("diveTypeZh")) {
						diveTypeZh = logobj.getString("diveTypeZh");
					}

					String diveHeight = "";
					if (logobj.has("diveHeight")) {
						diveHeight = logobj.getString("diveHeight");
					}

					String inTime = "";
					if (logobj.has("inTime")) {
						inTime = logobj.getString("inTime");
					}

					String outTime = "";
					if (logobj.has("outTime")) {
						outTime = logobj.getString("outTime");
					}
					// The icon stays null when "fileSrc" is absent or blank.
					String icon = null;
					if (logobj.has("fileSrc")) {
						String fileSrc = logobj.getString("fileSrc");
						// Several files are joined by "||"; only the first is kept, e.g.
						// "a.jpg||b.jpg" gives "a.jpg".
						if (fileSrc.contains("||")) {
							icon = fileSrc.split("\\|\\|")[0];

						} else if (fileSrc != null && fileSrc.trim().length() > 0) {
							icon = fileSrc;
						}

					}
					DiveLogBean bean = new DiveLogBean();
					bean.setId(id);
					bean.setDiveDate(diveDate);
					bean.setDiveaddress(diveAddress);
					bean.setDiveType(diveTypeZh);
					bean.setDiveHeight(diveHeight);
					bean.setInTime(inTime);
					bean.setOutTime(outTime);
					bean.setFileSrc(icon);
					mlist.add(bean);
				}

				madapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// A total of 10 or more means at least one full page of mRows. Both pull
				// directions are then enabled, and nothing here turns them off again.
				if (mTotal > 0 && mTotal > 9) {
					mPullRefreshListView.setMode(Mode.BOTH);
				}

			} else {
				// When success is false, the server's own message is shown as a toast.
				String msg = json.getString("msg");
				ToastUtil.showShort(getActivity(), msg);
			}

		} catch (Exception e) {
			// Parse errors are only logged. Rows appended before the failure stay in mlist, and
			// the handler closes the indicator afterwards.
			Log.e(TAG, e.getMessage());
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// the list view's first position is taken by the pull-to-refresh header
			String diveLogId = mlist.get(pos - 1).getId();
			Intent intent = new Intent(getActivity(), DivingLogElectronicDetailActivity.class);
			intent.putExtra("id", diveLogId);
			intent.putExtra("accountId", mAccountId);
			// Request code 19 is matched in onActivityResult to rebuild the list.
			startActivityForResult(intent, 19);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Closing the dialog on pause keeps it from staying on screen after the fragment is left.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Posted with a delay by both pull callbacks to end the refresh animation without loading
	 * anything.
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
		// With the list emptied first, refreshActivityList computes page 1 and shows the wait
		// dialog.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			mlist.clear();
			madapter.notifyDataSetChanged();
			refreshActivityList();
		}
		// Runs for any result code. The first page is fetched with rows equal to the previous
		// count, e.g. 23 rows gives page 1 with 23 rows, so the list comes back at the same length
		// in one reply. No wait dialog is shown on this path.
		if (requestCode == 19) {
			String tokenid = BaseApplication.getInstance().getmTokenId();
			if (tokenid != null && !"".equals(tokenid)) {
				int size = mlist.size();
				mlist.clear();
				madapter.notifyDataSetChanged();
				int currpage = 1;
				NetProxyManager.getInstance().toGetCollectionLogCollectlist(mainHandler, tokenid, currpage, size, "LT01");
			}
		}
	}
}
