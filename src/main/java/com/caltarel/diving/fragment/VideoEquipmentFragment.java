/*
 * Lists video courses of a single category in a paged grid. It starts by requesting the first page
 * through the network layer, with this fragment's Handler as the reply target. Each reply is
 * parsed into VideoBean rows appended to the list the adapter was built on, and the reported total
 * decides whether the pull gesture is enabled. A pull up loads the next page until everything
 * counted by the server is present. Selecting a cell starts VideoDetail with that row's id and
 * file id.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.VideoAdapter;
import com.caltarel.diving.bean.VideoBean;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.VideoDetail;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEquipmentFragment extends Fragment implements
		OnRefreshListener2<GridView> {
	private final String TAG = VideoEquipmentFragment.class.getSimpleName();
	private View view;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private VideoAdapter mAdapter;
	/**
	 * Accumulates every row received. The adapter was created with it, and the click listener
	 * reads the tapped position from it.
	 */
	private List<VideoBean> mVideoBeans;
	private BaseApplication mApplication;

	/**
	 * Base page number; each request adds the count of complete pages already loaded.
	 */
	private int mPage = 1;
	/**
	 * Rows asked for per request.
	 */
	private int mRow = 10;
	/**
	 * Row count the server last reported as available. When it equals the list size, no more pages
	 * are fetched.
	 */
	private int mTotal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_fragment, container, false);
		// The inflated view has to be stored before initView, which finds children through it and
		// issues the first request.
		initView();
		return view;
	}

	private void initView() {
		mPullRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		// The gesture stays disabled until a reply reports a total above nine.
		mPullRefreshGridView.setMode(Mode.DISABLED);
		mPullRefreshGridView.setOnRefreshListener(this);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setSelector(android.R.color.transparent);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped position doubles as the list index because the adapter draws from
				// this list.
				VideoBean studyBean = mVideoBeans.get(position);
				intent.putExtra("id", studyBean.getId());
				intent.putExtra("fid", studyBean.getFileId());
				intent.setClass(getActivity(), VideoDetail.class);
				startActivity(intent);
			}
		});
		// Created before getCourseData, whose page number depends on the list size.
		mVideoBeans = new ArrayList<VideoBean>();
		mAdapter = new VideoAdapter(getActivity(), mVideoBeans);
		mGridView.setAdapter(mAdapter);

		mApplication = (BaseApplication) getActivity().getApplication();
		getCourseData();
	}

	private void getCourseData() {
		// Requested page equals 1 plus whole pages held. An empty list gives page 1, and 20 rows
		// give 1 + 20/10 = 3. The answer is delivered to mHandler as MSG_COURSE_LIST.
		NetProxyManager.getInstance().toGetCourseList(mHandler,
				mApplication.getmTokenId(), "VT02",
				mPage + mVideoBeans.size() / mRow, mRow);
	}

	/**
	 * The default constructor binds this Handler to the Looper of the thread that constructs the
	 * fragment, and parseCourseData updates views from there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// course list response
			case MessageContants.MSG_COURSE_LIST:
				parseCourseData((String) msg.obj);
				// A failed reply closes the pull-up indicator as well.
				mPullRefreshGridView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	private void parseCourseData(String result) {
		// Either literal is handled as a network failure with a long toast; everything else goes
		// to the JSON parser.
		if (!("Error 2".equals(result)) && !("Error 1".equals(result))) {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					JSONObject obj = json.getJSONObject("obj");
					// The server's overall count, independent of how many rows this page holds.
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						VideoBean studyBean = new VideoBean();
						// Keys are checked one by one, so absent ones simply leave the bean's
						// field empty.
						if (jsonObject.has("id")) {
							studyBean.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("title")) {
							studyBean.setTitle(jsonObject.getString("title"));
						}
						if (jsonObject.has("icon")) {
							studyBean.setIcon(jsonObject.getString("icon"));
						}
						if (jsonObject.has("courseType")) {
							studyBean.setCourseType(jsonObject
									.getString("courseType"));
						}
						if (jsonObject.has("price")) {
							studyBean.setPrice(jsonObject.getString("price"));
						}
						if (jsonObject.has("content")) {
							studyBean.setContent(jsonObject
									.getString("content"));
						}
						if (jsonObject.has("fileId")) {
							studyBean.setFileId(jsonObject.getString("fileId"));
						}
						// Each page's rows are added after the existing ones instead of replacing
						// them.
						mVideoBeans.add(studyBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
					// A total of 0 reveals the empty-state view. A total of 7 hides it but keeps
					// pulling disabled. A total of 40 hides it and enables pulling both ways.
					if (mTotal <= 0) {
						view.findViewById(R.id.no_data).setVisibility(
								View.VISIBLE);
					} else {
						if (mTotal > 9) {
							mPullRefreshGridView.setMode(Mode.BOTH);
						}
						view.findViewById(R.id.no_data)
								.setVisibility(View.GONE);
					}
				} else {
					// A false success flag surfaces the server's own msg as a short toast.
					String msg = json.getString("msg");
					ToastUtil.showShort(getActivity(), msg);
				}
			} catch (Exception ex) {
				// Missing required keys or bad row data are only logged here; rows parsed before
				// the error remain in the list.
				Log.e(TAG, ex.getMessage());
			}
		} else {
			ToastUtil.showLong(getActivity(), R.string.network_error);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A downward pull triggers no reload; the indicator is just dismissed after a second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// If the list already holds the full total, the user is told and the indicator closes
		// after a second. Otherwise the next page is fetched, and its reply closes the indicator
		// in the handler.
		if (mTotal == mVideoBeans.size()) {
			ToastUtil.showShort(getActivity(),
					R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getCourseData();
		}
	}

	/**
	 * Shared by both pull callbacks to stop the refresh animation once their delay elapses.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshGridView.onRefreshComplete();
		}
	};

}
