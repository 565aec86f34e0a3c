/*
 * Searches resorts by name and lists the matches page by page. A search click with non-blank text
 * that differs from the last query clears the list, stores the text in mSearchName and requests
 * the first page. Each MSG_RESORT_SEARCH reply is parsed and appended to mResortList, which the
 * adapter shares. Pull-up requests further pages for the stored query until the held count equals
 * the server total, and pull-down only closes the indicator after a second. A reply that leaves
 * the list empty clears mSearchName so the same text can be searched again.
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
import com.caltarel.diving.adapter.ResortAdapter;
import com.caltarel.diving.bean.ResortBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResortSearch extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {
	/**
	 * 标签
	 */
	private final String TAG = ResortSearch.class.getSimpleName();
	/** 资源数组 */
	private List<ResortBean> mResortList;
	/** 拉动刷新内容 */
	private PullToRefreshListView mPullRefreshListView;
	/** 显示内容 */
	private ListView mListView;
	/** 资源列表适配器 */
	private ResortAdapter mAdapter;
	/** 等待显示对象 */
	private WaitDialog mWaitDialog;
	/** 从服务器获取数据总条数 */
	private int mTotal;
	/** 当前要加载第几页 */
	private int mPage = 1;
	/** 当前要加载几条数据 */
	private int mRow = 10;
	private BaseApplication mApplication;
	/** 后退按钮 */
	private ImageView mBackBtn;
	/**
	 * Query input; its raw text, not the trimmed text, is what gets compared, stored and sent.
	 */
	private EditText mResortSearchEt;
	private ImageView mSearchBtn;
	/** 保存输入的岛屿名字，用于上拉时搜索 */
	private String mSearchName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resort_search);
		initView();
	}

	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mResortSearchEt = (EditText) findViewById(R.id.resort_search_et);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDividerHeight((new DisplayUtil(ResortSearch.this).dipToPx(1)));
		// Disabled until a reply shows the total is large enough to page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position counts the list's leading header row, so one is subtracted to index
				// mResortList.
				intent.putExtra("id", mResortList.get(position - 1).getId());
				intent.setClass(ResortSearch.this, ResortDescribeDetail.class);
				// Started without a result, so praise changes made on the detail screen are not
				// reloaded into this list.
				startActivity(intent);
			}
		});
		mResortList = new ArrayList<ResortBean>();
		mAdapter = new ResortAdapter(ResortSearch.this, mResortList);
		mListView.setAdapter(mAdapter);
		mApplication = (BaseApplication) getApplication();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
	          
		case R.id.search_btn:
			Editable mEditable = mResortSearchEt.getText();
			// Blank or whitespace-only input is ignored.
			if (mEditable != null && mEditable.toString().trim().length() > 0) {
				// 重新查询，禁用下拉动作
				if (!mEditable.toString().equals(mSearchName)) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					// Clearing first makes the page formula below yield page 1, since no rows are
					// held.
					mResortList.clear();
					mAdapter.notifyDataSetChanged();
					// Stored untrimmed, so text that differs only by a trailing space counts as a
					// new query and is sent again.
					mSearchName = mEditable.toString();
					if (mWaitDialog == null) {
						mWaitDialog = new WaitDialog(ResortSearch.this, R.string.searching);
					}
					mWaitDialog.show();
					// With the list just cleared, mPage + 0 / 10 gives page 1.
					NetProxyManager.getInstance().toSearchResortList(mHandler, mApplication.getmTokenId(), mSearchName,
							mPage + mResortList.size() / mRow, mRow);
				}
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MessageContants.MSG_RESORT_SEARCH:

				// 等待进度对话框消失
				if (mWaitDialog != null) {
					// Dismissed on each search reply, whether it carries rows, an error string or
					// a failure message.
					mWaitDialog.dismiss();
				}
				String resortSearch = (String) msg.obj;
				parseResortDate(resortSearch);
				// Any reply ends a pull-up, and a search that left no rows may be sent again.
				mPullRefreshListView.onRefreshComplete();
				if (mResortList.isEmpty()) {
					mSearchName = null;
				}

				break;

			}
		}

	};

	/**
	 * 解析数据
	 * 
	 * @param str
	 */
	private void parseResortDate(String str) {

		// The network layer reports failures as these literal strings instead of JSON, so they are
		// checked before parsing.
		if ("Error 2".equals(str) || "Error 1".equals(str)) {

			ToastUtil.showLong(ResortSearch.this, R.string.network_error);
		} else {
			try {

				JSONObject json = new JSONObject(str);
				boolean isSuccess = json.getBoolean("success");
				if (isSuccess) {
					// 获取总条数
					JSONObject obj = json.getJSONObject("obj");
					// Total matches for the query across all pages; pull-up stops once the held
					// rows reach it.
					mTotal = obj.getInt("total");
					JSONArray jsonArray = obj.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						ResortBean resortBean = new ResortBean();
						if (jsonObject.has("id")) {
							resortBean.setId(jsonObject.getString("id"));
						}
						if (jsonObject.has("name")) {
							resortBean.setName(jsonObject.getString("name"));
						}
						if (jsonObject.has("icon")) {
							resortBean.setIcon(jsonObject.getString("icon"));
						}
						if (jsonObject.has("sumary")) {
							resortBean.setSumary(jsonObject.getString("sumary"));
						}
						if (jsonObject.has("praiseNum")) {
							resortBean.setPraiseNum(jsonObject.getInt("praiseNum"));
						}
						// Appended, so later pages extend the first.
						mResortList.add(resortBean);
					}
					mAdapter.notifyDataSetChanged();

					// 更新完列表要告知刷新控件
					mPullRefreshListView.onRefreshComplete();

					if (mTotal <= 0) {
						ToastUtil.showShort(ResortSearch.this, R.string.search_not_data);

					} else {
						// Pulling is enabled once the total reaches mRow: 12 matches allow
						// pull-up, 9 do not.
						if (mTotal > (mRow - 1)) {
							// 设置可以上拉下拉的模式
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} else {

					String msg = json.getString("msg");

					ToastUtil.showShort(ResortSearch.this, msg);
				}
			} catch (Exception e) {
				// Malformed replies are only logged, and the list keeps the rows it already had.
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * 下拉刷新动作
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// 模拟刷新动作延迟1秒完成
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	/**
	 * 上拉刷新动作
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Equal counts mean all matches are held: with a total of 12 and 12 held only the no-more
		// toast shows, while 10 held requests page 2.
		if (mTotal == mResortList.size()) {
			// 没有更多数据
			ToastUtil.showShort(ResortSearch.this, R.string.no_more_data_loading);
			// 模拟刷新动作延迟1秒完成
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {

			if (mWaitDialog == null) {

				mWaitDialog = new WaitDialog(ResortSearch.this, R.string.searching);
			}

			mWaitDialog.show();
			// Uses the stored query, not the current text of the input, so edits made since the
			// search do not change the paging.
			NetProxyManager.getInstance().toSearchResortList(mHandler, mApplication.getmTokenId(), mSearchName,
					mPage + mResortList.size() / mRow, mRow);

		}

	}

	/**
	 * 刷新完毕动作
	 */
	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {

			mPullRefreshListView.onRefreshComplete();

		}
	};
}
