/*
 * Runs a paged video search. A query typed into the edit box is sent through NetProxyManager, and
 * the reply comes back to mHandler as a MSG_STUDY_SEARCH message holding a JSON string.
 * parseCourseData appends the returned rows to mStudyBeans, which the adapter shows, and records
 * the reported total. Pulling up then asks for the next page while rows remain, and pulling down
 * only ends the refresh indicator. A new search clears the list first, and tapping a row opens
 * VideoDetail with that row's id and fileId.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.VideoAdapter;
import com.caltarel.diving.bean.VideoBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程搜索
 */
public class VideoSearch extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private final String TAG = VideoSearch.class.getSimpleName();
	private ImageView mBackBtn;
	private ImageView mSearchBtn;
	private EditText mStudySearchEt;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private WaitDialog mWaitDialog;

	private BaseApplication mApplication;
	private VideoAdapter mAdapter;
	private List<VideoBean> mStudyBeans;

	/**
	 * Last query sent; a search with the same text is skipped unless that search left no rows.
	 */
	private String mSearchName;
	/**
	 * Total row count reported by the last successful reply; onPullUpToRefresh compares it with
	 * mStudyBeans.size() to tell whether more pages exist.
	 */
	private int mTotal;
	/**
	 * mPage is the first page number and mRow the page size. The page to request is mPage plus the
	 * number of full pages already held, so with 20 rows loaded and mRow 10 the next request asks
	 * for page 3.
	 */
	private int mPage = 1;
	private int mRow = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_search);
		initView();
	}
	
	private void initView(){
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSearchBtn = (ImageView)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mStudySearchEt = (EditText)findViewById(R.id.study_search_search_et);
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight(10);
		// Pulling stays off until a reply reports at least mRow results; parseCourseData then
		// turns on both directions.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The list position is one above the index in mStudyBeans, so position - 1 picks
				// the tapped bean; both extras come from that same bean.
				intent.putExtra("id", mStudyBeans.get(position - 1).getId());
				intent.putExtra("fid", mStudyBeans.get(position - 1).getFileId());
				intent.setClass(VideoSearch.this, VideoDetail.class);
				startActivity(intent);
			}
			
		});
		mStudyBeans = new ArrayList<VideoBean>();
		mAdapter = new VideoAdapter(this, mStudyBeans);
		mListView.setAdapter(mAdapter);
		
		mApplication = (BaseApplication)getApplication();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.back_btn:
			finish();
			break;
		case R.id.search_btn:
			Editable text = mStudySearchEt.getText();
			// Skips blank input and a repeat of the last query that left rows; the comparison uses
			// the untrimmed text.
			if(text != null && text.toString().trim().length() > 0 && !text.toString().equals(mSearchName)){
				// Pulling is switched off again so a new query starts like the first one. The list
				// is emptied before sending, so the page below works out to mPage: 0 rows / 10 =
				// 0, giving page 1.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				mStudyBeans.clear();
				mAdapter.notifyDataSetChanged();
				mSearchName = text.toString();
				// The wait dialog is built once and reused by later searches and pull-ups; the
				// reply handler dismisses it.
				if(mWaitDialog == null){
					mWaitDialog = new WaitDialog(this, R.string.searching);
				}
				mWaitDialog.show();
				NetProxyManager.getInstance().toSearchStudyList(mHandler, mApplication.getmTokenId(), mSearchName, mPage + (mStudyBeans.size()/mRow), mRow);
			}
			break;
		}
	}
	
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// mHandler is created with the activity, so replies and the delayed refresh-complete
			// runnable run on the thread that built it.
			switch(msg.what){
			case MessageContants.MSG_STUDY_SEARCH:
				if(mWaitDialog != null){
					mWaitDialog.dismiss();
				}
				parseCourseData((String)msg.obj);
				// Any reply ends a pull-up, and a search that left no rows may be sent again.
				mPullRefreshListView.onRefreshComplete();
				if(mStudyBeans.isEmpty()){
					mSearchName = null;
				}
				break;
			}
		}
	};
	
	/**
	 * 解析搜索列表
	 * @param result
	 */
	private void parseCourseData(String result){
		// Either error string counts as a failed request: a network-error toast is shown and the
		// list is left unchanged.
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(success){
				JSONObject obj = json.getJSONObject("obj");
				mTotal = obj.getInt("total");
				JSONArray jsonArray = obj.getJSONArray("rows");
				// Rows are appended, not replaced, so each page adds to what earlier pages loaded;
				// a missing key leaves that bean field unset.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					VideoBean studyBean = new VideoBean();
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

					if (jsonObject.has("fileId")) {
						studyBean.setFileId(jsonObject.getString("fileId"));
					}

					mStudyBeans.add(studyBean);
				}
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// A total of zero or less shows the no-results toast and returns before pulling
				// can be enabled.
				if(mTotal <= 0){
					ToastUtil.showShort(VideoSearch.this, R.string.search_not_data);
					return;
				}
				
				// mTotal > mRow - 1 means at least one full page exists; with mRow 10, a total of
				// 10 enables pulling and a total of 9 does not.
				if(mTotal > (mRow  - 1)){
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}else{
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception ex) {
			// A parse failure, such as a missing success or obj key, is only logged; rows added
			// before it stay in mStudyBeans.
			Log.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down does not refetch; it only ends the refresh indicator after one second.
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When all mTotal rows are held, nothing is requested and the indicator is closed after
		// one second.
		if(mTotal == mStudyBeans.size()){
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		}else{
			if(mWaitDialog == null){
				mWaitDialog = new WaitDialog(this, R.string.searching);
			}
			mWaitDialog.show();
			// Requests the next page for the same mSearchName. For example, 10 rows held with mRow
			// 10 asks for page 2, and the reply reaches mHandler just like a first search.
			NetProxyManager.getInstance().toSearchStudyList(mHandler, mApplication.getmTokenId(), mSearchName, mPage + (mStudyBeans.size()/mRow), mRow);
		}
	}
	
	private Runnable mRefresCompleteRunnable = new Runnable(){
		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};
}
