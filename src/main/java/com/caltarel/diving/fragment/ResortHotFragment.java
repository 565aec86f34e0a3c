/*
 * Lists hot resorts from the server ten per page, with pull-up paging. getResortData asks for the
 * next page with mHandler as the callback. parseResortDate appends to mResortList, which the
 * adapter shows, and the handler then closes the indicator. Pulling is enabled once more than nine
 * resorts are reported; pull-up stops when the list size equals mTotal, and pull-down only closes
 * its indicator. Returning from any activity started here refetches as many resorts as were shown,
 * in one request.
 */
package com.caltarel.diving.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.caltarel.diving.adapter.ResortAdapter;
import com.caltarel.diving.bean.ResortBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.ResortDescribeDetail;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResortHotFragment extends Fragment implements OnRefreshListener2<ListView>, OnClickListener {

	private final String TAG = ResortHotFragment.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private List<ResortBean> mResortList;
	private ResortAdapter mAdapter;
	private int mPage = 1;
	private int mRow = 10;
	private int mTotal;
	private BaseApplication mApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.diving_resort_hot_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	protected void init() {
		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_listview);
		// Gestures stay disabled until a reply reports more than nine resorts.
		mPullRefreshListView.setMode(Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(android.R.color.transparent);
		mListView.setDividerHeight(new DisplayUtil(getActivity()).dipToPx(1));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The header row of the pull-to-refresh list takes position 0, so the resort index
				// is position - 1.
				intent.putExtra("id", mResortList.get(position-1).getId());
				intent.setClass(getActivity(), ResortDescribeDetail.class);
				// Whatever the result, the return lands in onActivityResult, which reloads the
				// list.
				startActivityForResult(intent, 0);
			}
		});
		mResortList = new ArrayList<ResortBean>();
		mAdapter = new ResortAdapter(getActivity(), mResortList);
		mListView.setAdapter(mAdapter);
		
		// The application object supplies the token for each page request.
		mApplication = (BaseApplication) getActivity().getApplication();
		
		getResortData();
	}
	
	private void getResortData(){
		// The next page comes from rows held: 10 resorts and mRow 10 give 1 + 10 / 10 = 2.
		NetProxyManager.getInstance().toGetHotStoreList(mHandler,
				mApplication.getmTokenId(), null, mPage + (mResortList.size() / mRow),
				mRow);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// hot resort list response
			case MessageContants.MSG_STORE_LIST:
				parseResortDate((String) msg.obj);
				// A failed reply closes the pull-up indicator as well.
				mPullRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	private void parseResortDate(String jsonData) {
		if ("Error 2".equals(jsonData) || "Error 1".equals(jsonData)) {
			ToastUtil.showLong(getActivity(), R.string.network_error);
			return;
		}

		try {
			JSONObject json = new JSONObject(jsonData);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				// "total" is required here; without it getInt throws, the catch logs it, and no
				// row of this reply is added.
				mTotal = obj.getInt("total");
				JSONArray jsonArray = obj.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ResortBean resortBean = new ResortBean();
					if (jsonObject.has("id"))
						resortBean.setId(jsonObject.getString("id"));
					if (jsonObject.has("name"))
						resortBean.setName(jsonObject.getString("name"));
					if (jsonObject.has("icon"))
						resortBean.setIcon(jsonObject.getString("icon"));					
					// The reply spells this key "sumary".
					if (jsonObject.has("sumary"))
						resortBean.setSumary(jsonObject.getString("sumary"));
					if (jsonObject.has("praiseNum"))
						resortBean.setPraiseNum(jsonObject.getInt("praiseNum"));
					mResortList.add(resortBean);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// A zero total shows a no-data toast and leaves gestures disabled.
				if(mTotal <= 0){
					ToastUtil.showShort(getActivity(), R.string.not_data);
				}
				else{
					// More than nine resorts, at least one full page, enables pulling in both
					// directions.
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down refetches nothing; the indicator closes after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once every reported resort is loaded, pull-up only shows a toast and closes the
		// indicator after one second.
		if(mTotal == mResortList.size()){
			ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		}
		else
			getResortData();
	}

	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final String tokenid = BaseApplication.getInstance().getmTokenId();
		// With no token the list is left as it is.
		if (tokenid != null && !"".equals(tokenid)) {
			// The shown count becomes the row count of a single page-1 request: 30 resorts shown
			// asks for page 1 with 30 rows. The list is emptied first, so the adapter shows
			// nothing until the reply arrives.
			int num = mResortList.size();
			mResortList.clear();
			mAdapter.notifyDataSetChanged();
			NetProxyManager.getInstance().toGetHotStoreList(mHandler,
					mApplication.getmTokenId(), null, 1, num);
		}
	}
}
