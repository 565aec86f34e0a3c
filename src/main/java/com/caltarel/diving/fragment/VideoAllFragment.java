/*
 * Shows all courses as a grid of videos loaded page by page, with pull-up paging and a no-data
 * view. getCourseData requests the next page with mHandler as the callback. parseCourseData
 * appends to mVideoBeans, shows or hides no_data from the reported total, and enables both pull
 * modes once more than nine courses exist. The handler then closes the indicator. Tapping a cell
 * opens VideoDetail with that course's id and file id.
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

public class VideoAllFragment extends Fragment implements
		OnRefreshListener2<GridView> {

	private final String TAG = VideoAllFragment.class.getSimpleName();
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private List<VideoBean> mVideoBeans;
	private VideoAdapter mAdapter;

	private int mPage = 1;
	private int mRow = 10;
	private int mTotal;

	private BaseApplication mApplication;
	/**
	 * Holds the inflated layout, because initView runs inside onCreateView, where getView() does
	 * not yet return it.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_fragment, container, false);
		// Wiring happens before onCreateView returns, which is why initView looks up views through
		// the view field.
		initView();
		return view;
	}

	private void initView() {
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setMode(Mode.DISABLED);
		mPullRefreshGridView.setOnRefreshListener(this);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setSelector(android.R.color.transparent);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Grid cells have no header row, so position indexes mVideoBeans directly.
				VideoBean studyBean = mVideoBeans.get(position);
				intent.putExtra("id", studyBean.getId());
				intent.putExtra("fid", studyBean.getFileId());
				intent.setClass(getActivity(), VideoDetail.class);
				startActivity(intent);
			}
		});

		mVideoBeans = new ArrayList<VideoBean>();
		mAdapter = new VideoAdapter(getActivity(), mVideoBeans);
		mGridView.setAdapter(mAdapter);

		// The application object supplies the token for each page request.
		mApplication = (BaseApplication) getActivity().getApplication();
		getCourseData();
	}

	private void getCourseData() {
		// The next page comes from courses held: with 20 loaded and mRow 10 it is 1 + 20 / 10 = 3.
		NetProxyManager.getInstance().toGetCourseList(mHandler,
				mApplication.getmTokenId(), null,
				mPage + (mVideoBeans.size() / mRow), mRow);
	}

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
		};
	};

	private void parseCourseData(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(getActivity(), R.string.network_error);
			return;
		}
		Log.i("hygtest", "parseCourseData=" + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				// "total" is required here; without it getInt throws, the catch logs it, and
				// nothing from this reply is added.
				mTotal = obj.getInt("total");
				JSONArray jsonArray = obj.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					VideoBean studyBean = new VideoBean();
					if (jsonObject.has("id"))
						studyBean.setId(jsonObject.getString("id"));
					if (jsonObject.has("title"))
						studyBean.setTitle(jsonObject.getString("title"));
					if (jsonObject.has("icon"))
						studyBean.setIcon(jsonObject.getString("icon"));
					if (jsonObject.has("courseType"))
						studyBean.setCourseType(jsonObject
								.getString("courseType"));
					if (jsonObject.has("price"))
						studyBean.setPrice(jsonObject.getString("price"));
					if (jsonObject.has("content"))
						studyBean.setContent(jsonObject.getString("content"));
					if (jsonObject.has("fileId"))
						studyBean.setFileId(jsonObject.getString("fileId"));
					mVideoBeans.add(studyBean);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
				// A zero total shows the no-data view; any positive total hides it again.
				if (mTotal <= 0) {
					view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				} else {
					// More than nine courses, at least one full page, enables pulling in both
					// directions.
					if (mTotal > 9)
						mPullRefreshGridView.setMode(Mode.BOTH);
					view.findViewById(R.id.no_data).setVisibility(View.GONE);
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
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pull-down refetches nothing; the indicator closes after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	private Runnable mRefresCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mPullRefreshGridView.onRefreshComplete();
		}
	};

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Once every reported course is loaded, pull-up only shows a toast and closes the
		// indicator after one second.
		if (mTotal == mVideoBeans.size()) {
			ToastUtil.showShort(getActivity(), R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else
			getCourseData();
	}
}
