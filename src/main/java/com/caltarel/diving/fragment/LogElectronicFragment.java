/*
 * A support Fragment that lists one account's electronic dive logs in pages and opens a detail
 * screen when an entry is tapped. onActivityCreated reads the optional accountId argument, then
 * initView binds the pull-to-refresh list to an adapter over mlist and starts the first fetch.
 * refreshActivityList requests a page through NetProxyManager, and mainHandler hands the
 * MSG_LOG_LIST reply to parselogInfo, which appends DiveLogBean rows. Pull-up loading starts off
 * and is turned on once a reply reports at least mRows logs. Returning from the detail screen
 * (request 19) refetches the same number of rows as page 1, and RESULT_OK on request 0 restarts
 * from the first page.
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
import com.caltarel.diving.personinfo.DivingPersonDetailListLogActivity;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogElectronicFragment extends Fragment implements OnRefreshListener2<ListView> {
	private final String TAG = LogElectronicFragment.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private DivingLogEletronicAdapter madapter;
	/**
	 * Shared with the adapter. parselogInfo appends to it and onActivityResult clears it; each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<DiveLogBean> mlist = new ArrayList<DiveLogBean>();
	private int mCurrPage = 1;
	private final int mRows = 10;
	/**
	 * Last total reported by the server. It is kept as is when a reply omits it.
	 */
	private int mTotal;
	private WaitDialog mWaitDialog;
	/**
	 * Stays null when no accountId argument is given, and is passed on unchanged in requests and
	 * in the detail intent.
	 */
	private String mAccountId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.log_electronic_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments() is called without a null check, so the fragment must be created with an
		// arguments bundle, even an empty one.
		if (getArguments().containsKey("accountId"))
			mAccountId = getArguments().getString("accountId");

		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// getView() already returns the inflated layout here, because onCreateView runs before
		// onActivityCreated.
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		// Both pull directions start off until parselogInfo sees a total of at least one full
		// page.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(android.R.color.transparent);
		madapter = new DivingLogEletronicAdapter(getActivity(), mlist);
		mListView.setDividerHeight(new DisplayUtil(getActivity()).dipToPx(1));
		mListView.setAdapter(madapter);
		mListView.setOnItemClickListener(itemClickListener);
		refreshActivityList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list puts one extra row ahead of the data, so position 1 maps to mlist index 0.
			String diveLogId = mlist.get(position - 1).getId();
			Intent intent = new Intent(getActivity(),
					DivingPersonDetailListLogActivity.class);
			intent.putExtra("id", diveLogId);
			intent.putExtra("accountId", mAccountId);
			// This holds only the first image path taken from fileSrc, or null when the log has
			// none.
			intent.putExtra("icon", mlist.get(position - 1).getFileSrc());
			intent.putExtra("sumary", mlist.get(position - 1).getSummary());
			intent.putExtra("city", mlist.get(position - 1).getDiveaddress());
			intent.putExtra("time", mlist.get(position - 1).getDiveDate());
			intent.putExtra("readNum", mlist.get(position - 1).getReadNum());
			// Request code 19 selects the reload branch in onActivityResult.
			startActivityForResult(intent, 19);
		}
	};

	/**
	 * Created while the fragment is being constructed, so replies run on the main thread where the
	 * list can be updated.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_LOG_LIST:
				// The dialog is dismissed without checking isShowing; it is null only if no
				// request has been sent yet.
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				parselogInfo((String) msg.obj);
				// A failed reply closes the pull-up indicator as well.
				mPullRefreshListView.onRefreshComplete();

				break;
			}
		}
	};

	/**
	 * 获取电子日志列表
	 */
	public void refreshActivityList() {
		String tokenid = BaseApplication.getInstance().getmTokenId();
		if (tokenid != null && !"".equals(tokenid)) {
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(getActivity(),
						R.string.loading_data);
			}
			mWaitDialog.show();
			// Page is 1 + loaded/10 with integer division, e.g. 10 loaded logs ask for page 2.
			NetProxyManager.getInstance().toGetLogCollectlist(mainHandler,
					tokenid, mCurrPage + mlist.size() / mRows, mRows, "LT01",
					mAccountId);

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down fetches nothing. It only closes the indicator after 1000 ms.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once the row count equals the total, a toast replaces the request and the indicator
		// closes after 1000 ms.
		if (mTotal == mlist.size()) {
			ToastUtil
					.showShort(getActivity(), R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			refreshActivityList();
		}
	}

	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	private void parselogInfo(String result) {
		// "Error 1" and "Error 2" mark a network failure. Any other reply is treated as JSON.
		if (!"Error 2".equals(result) && !"Error 1".equals(result)) {
			Log.i(TAG, "parselogInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean resp = json.getBoolean("success");
				if (resp) {
					JSONObject objson = json.getJSONObject("obj");
					// When total is absent, mTotal keeps its earlier value, which is 0 before any
					// reply.
					if (objson.has("total")) {
						mTotal = objson.getInt("total");
					}
					JSONArray listjson = objson.getJSONArray("rows");
					for (int i = 0; i < listjson.length(); i++) {
						JSONObject logobjjson = (JSONObject) listjson.get(i);
						// Only id is required. Each other text field falls back to an empty string
						// when its key is absent.
						String id = logobjjson.getString("id");
						String diveDate = "";
						if (logobjjson.has("diveDate")) {
							diveDate = logobjjson.getString("diveDate");
						}
						String diveaddress = "";
						if (logobjjson.has("diveAddress")) {
							diveaddress = logobjjson.getString("diveAddress");
						}
						String diveType = "";
						if (logobjjson.has("diveTypeZh")) {
							diveType = logobjjson.getString("diveTypeZh");
						}
						String diveHeight = "";
						if (logobjjson.has("diveHeight")) {
							diveHeight = logobjjson.getString("diveHeight");
						}
						String sumary = "";
						if (logobjjson.has("sumary")) {
							sumary = logobjjson.getString("sumary");
						}
						String inTime = "";
						if (logobjjson.has("inTime")) {
							inTime = logobjjson.getString("inTime");
						}
						String outTime = "";
						if (logobjjson.has("outTime")) {
							outTime = logobjjson.getString("outTime");
						}
						// fileSrc may list several paths joined by "||". Only the first is kept,
						// e.g. "a.jpg||b.jpg" gives "a.jpg"; a blank value leaves icon null.
						String icon = null;
						if (logobjjson.has("fileSrc")) {
							String file = logobjjson.getString("fileSrc");
							if (file.contains("||")) {
								icon = file.split("\\|\\|")[0];
							} else if (file != null && file.trim().length() > 0) {
								icon = file;
							}
						}
						DiveLogBean bean = new DiveLogBean();
						bean.setId(id);
						bean.setDiveDate(diveDate);
						bean.setDiveaddress(diveaddress);
						bean.setDiveType(diveType);
						bean.setDiveHeight(diveHeight);
						bean.setInTime(inTime);
						bean.setOutTime(outTime);
						bean.setSummary(sumary);
						bean.setFileSrc(icon);
						mlist.add(bean);
					}
					madapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					// A total of 10 or more turns on both pull directions. Unlike the event list,
					// no toast appears when the total is 0.
					if (mTotal > 0) {
						if (mTotal > mRows - 1) {
							mPullRefreshListView.setMode(Mode.BOTH);
						}
					}
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(getActivity(), msg);
				}

			} catch (Exception ex) {
				// Any parse error is only logged. Rows appended before it remain in the list.
				Log.e(TAG, ex.getMessage());
			}

		} else {
			ToastUtil.showLong(getActivity(), R.string.network_error);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes a dialog still showing when the fragment leaves the screen, so it does not stay
		// up.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// With the list emptied first, the page works out to 1 and the first 10 logs are
			// fetched again.
			if (requestCode == 0) {
				mlist.clear();
				madapter.notifyDataSetChanged();
				refreshActivityList();
			}
		}
		// Checked for any result code. The detail screen was started with code 19, so every return
		// from it reloads.
		if (requestCode == 19) {
			String tokenid = BaseApplication.getInstance().getmTokenId();
			if (tokenid != null && !"".equals(tokenid)) {
				// The old count is requested as one page of that size, so the same rows come back
				// in a single reply; e.g. 20 logs become page 1 of 20.
				int size = mlist.size();
				mlist.clear();
				madapter.notifyDataSetChanged();
				NetProxyManager.getInstance().toGetLogCollectlist(mainHandler,
						tokenid, 1, size, "LT01", mAccountId);
			}
		}
	}

}
