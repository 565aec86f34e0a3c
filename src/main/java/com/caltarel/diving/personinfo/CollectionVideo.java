/*
 * Shows the user's collected videos in a grid, loaded from the server a page at a time, and opens
 * a detail screen when one is tapped. initView sets up the grid and adapter and sends the first
 * request. The reply comes back through mHandler as a string, and parseCourseData appends its rows
 * to mVideoBeans. That shared list feeds both the adapter and the next page number. Pulling stays
 * disabled until the server reports more than nine items; after that, pull-up fetches further
 * pages until the list size equals the total, and pull-down only closes its indicator.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class CollectionVideo extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView>{
	private final String TAG = CollectionVideo.class.getSimpleName();
	private View view;
	private List<VideoBean> mVideoBeans;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private VideoAdapter mAdapter;
	private BaseApplication mApplication;
	/**
	 * mPage is the first page number; getCourseData adds the full pages already loaded to it
	 * instead of incrementing it.
	 */
	private int mPage = 1;
	private int mRow = 10;
	/**
	 * Total item count from the latest successful reply; pull-up compares it with
	 * mVideoBeans.size() to decide whether more pages remain.
	 */
	private int mTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(
				R.layout.collection_video, null);
		setContentView(view);
		initView();
	}

	private void initView() {
		view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		// Pulling stays off until a reply reports a total above nine, so a short list cannot start
		// a pull-up.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshGridView.setOnRefreshListener(this);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setSelector(android.R.color.transparent);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Grid positions map one-to-one onto mVideoBeans, so position 0 opens the first
				// collected video.
				intent.putExtra("id", mVideoBeans.get(position).getId());
				intent.putExtra("fid", mVideoBeans.get(position).getFileId());
				intent.setClass(CollectionVideo.this, VideoDetail.class);
				startActivity(intent);
			}
		});
		// The adapter holds this same list, so new rows appear by appending to mVideoBeans and
		// calling notifyDataSetChanged.
		mVideoBeans = new ArrayList<VideoBean>();
		mAdapter = new VideoAdapter(this, mVideoBeans);
		mGridView.setAdapter(mAdapter);

		mApplication = (BaseApplication) getApplication();
		// mApplication must be set before this call because the request reads its token.
		getCourseData();
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_COURSE_LIST:
				parseCourseData((String) msg.obj);
				// A failed reply also ends a pull-up; this does nothing when not refreshing.
				mPullRefreshGridView.onRefreshComplete();
				break;
			}
		};
	};
	
	private void getCourseData(){
		// The page number comes from what is already loaded: with mPage 1 and mRow 10, an empty
		// list asks for page 1 and ten items ask for page 2. Fifteen items also ask for page 2,
		// because integer division drops the remainder.
		NetProxyManager.getInstance().toGetVideoCollectlist(mHandler, mApplication.getmTokenId(), mPage + mVideoBeans.size() / mRow, mRow);
	}
	
	private void parseCourseData(String result) {
		// These two reply strings mark a failed request; any other text is parsed as JSON.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		}else{
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(success){
					JSONObject obj = json.getJSONObject("obj");
					// Each successful reply overwrites mTotal, so it holds the server's latest
					// count.
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						VideoBean studyBean = new VideoBean();
						if(jsonObject.has("id")){
							studyBean.setId(jsonObject.getString("id"));
						}
						if(jsonObject.has("title")){
							studyBean.setTitle(jsonObject.getString("title"));
						}
						if(jsonObject.has("icon")){
							studyBean.setIcon(jsonObject.getString("icon"));
						}
						if(jsonObject.has("courseType")){
							studyBean.setCourseType(jsonObject.getString("courseType"));
						}
						if(jsonObject.has("price")){
							studyBean.setPrice(jsonObject.getString("price"));
						}
						if(jsonObject.has("content")){
							studyBean.setContent(jsonObject.getString("content"));
						}
						if(jsonObject.has("fileId")){
							studyBean.setFileId(jsonObject.getString("fileId"));
						}
						// Rows are appended and never replaced, so each page extends the existing
						// grid.
						mVideoBeans.add(studyBean);
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshGridView.onRefreshComplete();
					
					// With a total of zero the empty-state view is shown and the pull mode is left
					// as it was.
					if(mTotal<=0){
						view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
						return;
					}
					// At ten rows per page, a total of ten or more can span pages: a total of 9
					// keeps pulling disabled, and a total of 12 enables both directions.
					if(mTotal>9){
						mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					view.findViewById(R.id.no_data).setVisibility(View.GONE);
				}else{
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception ex) {
				// Any exception during parsing, including a missing "success", "obj" or "msg" key,
				// is caught and logged; rows added before the failure stay in the list.
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		 // Pull-down reloads nothing; it only closes the indicator after one second.
		 mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Equality means every reported item is loaded. For example, a total of 12 with 12 items
		// shows the no-more toast instead of asking for page 2.
		if(mTotal == mVideoBeans.size()){
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		}else{
			getCourseData();			
		}
	}

	/**
	 * Both pull directions share this runnable; it is posted through mHandler, so the indicator
	 * closes on the main thread.
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshGridView.onRefreshComplete();
		}
		
	};
}
