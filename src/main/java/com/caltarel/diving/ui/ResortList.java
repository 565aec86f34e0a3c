/*
 * Lists the resorts of one area page by page. onCreate reads areaCode, wires the pull-to-refresh
 * list and fetches the first page, and each MSG_STORE_LIST reply on mHandler is parsed and
 * appended to mResortList, which the adapter shares. The page to request is derived from how many
 * rows are already held, and pull-up is enabled only once the total is large enough to span pages.
 * Pull-up fetches the next page until the held count equals the total, while pull-down only closes
 * the refresh indicator after a second. Returning from a resort's detail reloads every row shown
 * so far in one request, so praise counts stay current.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class ResortList extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {

	private final String TAG = ResortList.class.getSimpleName();

	/**
	 * 刷新列表
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Shared with mAdapter by reference; every change to it is followed by notifyDataSetChanged so
	 * the list redraws.
	 */
	private List<ResortBean> mResortList;
	/**
	 * 对话框
	 */
	private WaitDialog mWaitDialog;
	/**
	 * 列表显示位置
	 */
	private ListView mListView;
	/**
	 * 适配器
	 */
	private ResortAdapter mAdapter;
	/**
	 * 从服务器获取数据总条数
	 */
	private int mTotal;
	/**
	 * 当前要加载第几页
	 */
	private int mPage = 1;
	/**
	 * 当前要加载几条数据
	 */
	private int mRow = 10;
	/**
	 * 上下文
	 */
	private BaseApplication mApplication;
	/**
	 * 地区
	 */
	private String mAreaCode;
	/**
	 * 返回按钮
	 */
	private ImageView mBackBtn;
	private TextView mDivingResortArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras must hold "areaCode"; the same value is shown as the area title below.
		mAreaCode =getIntent().getExtras().getString("areaCode");
		setContentView(R.layout.diving_resort_list);
		mBackBtn=(ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Starts disabled, so no pull gesture works until a reply shows the total is large enough
		// to page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(this);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(android.R.color.transparent);
		mListView.setDividerHeight(new DisplayUtil(ResortList.this).dipToPx(1));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						// position counts the list's leading header row, so one is subtracted to
						// index mResortList.
						intent.putExtra("id", mResortList.get(position - 1).getId());
						intent.setClass(ResortList.this, ResortDescribeDetail.class);
						// Started for a result so that onActivityResult can reload the list when
						// the detail screen closes.
						startActivityForResult(intent, 0);
					}
				});
		//活动区域
		mDivingResortArea=(TextView) findViewById(R.id.diving_resort_area);
		mDivingResortArea.setText(mAreaCode);
		mResortList = new ArrayList<ResortBean>();
		mAdapter = new ResortAdapter(ResortList.this, mResortList);
		mListView.setAdapter(mAdapter);
		mApplication = (BaseApplication) getApplication();
		getResortData();
	}
	/**
	 * 后台交互
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_STORE_LIST:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				String resortDate = (String) msg.obj;
				parseResortDate(resortDate);
				// A failed page also ends the pull-up.
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 获取数据
	 */
	private void getResortData() {
		if (mWaitDialog == null) {
			// The dialog is only created here, not shown; the reply handler dismisses it only when
			// it is showing.
			mWaitDialog = new WaitDialog(ResortList.this, R.string.loading_data);
		}
		// The page number comes from the rows already held: with mRow 10, 0 rows asks for page 1,
		// 10 rows for page 2 and 20 rows for page 3.
		NetProxyManager.getInstance().toGetStoreList(mHandler, mApplication.getmTokenId(), mAreaCode,
				mPage + mResortList.size() / mRow, mRow);
	}

	/**
	 * 解析数据
	 * 
	 * @param str
	 */
	private void parseResortDate(String str) {
		// The network layer reports failures as these literal strings instead of JSON, so they are
		// checked before parsing.
		if ("Error 2".equals(str) || "Error 1".equals(str)) {
			ToastUtil.showLong(ResortList.this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(str);
				boolean isSuccess = json.getBoolean("success");
				if (isSuccess) {
					JSONObject obj = json.getJSONObject("obj");
					// mTotal is the server's count for the whole area, not for this page; pull-up
					// compares it with the rows held.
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

						// Rows are appended, so each page extends what earlier pages loaded.
						mResortList.add(resortBean);
					}
					mAdapter.notifyDataSetChanged();
					// 更新完列表要告知刷新控件
					mPullRefreshListView.onRefreshComplete();

					if (mTotal <= 0) {
						ToastUtil.showShort(ResortList.this, R.string.not_data);
					} else {
						// With mRow 10 this enables pulling once the total reaches 10; a total of
						// 25 turns it on, while a total of 7 leaves it as it was.
						if (mTotal > (mRow - 1)) {
							// 设置可以上拉下拉的模式
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}

				} else {

					String msg = json.getString("msg");

					ToastUtil.showShort(ResortList.this, msg);
				}
			} catch (Exception e) {
				// Malformed replies, or ones missing success, obj, total or rows, are only logged,
				// and the list keeps the rows it already had.
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Pull-down does not reload; it only closes the indicator one second later through the
	 * handler.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 模拟刷新动作延迟1秒完成
		mHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Equal counts mean every row is loaded: with a total of 25 and 25 held the user gets the
		// no-more toast, while 20 held fetches page 3.
		if (mTotal == mResortList.size()) {
			// 没有更多数据
			ToastUtil.showShort(ResortList.this, R.string.no_more_data_loading);
			// 模拟刷新动作延迟1秒完成
			mHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			getResortData();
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
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs whenever the detail screen returns. With a non-empty token, the held rows are cleared
	 * and requested again as one page sized to the old count, so 20 shown rows become page 1 with
	 * 20 rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String tokenid = BaseApplication.getInstance().getmTokenId();
		if (tokenid != null && !"".equals(tokenid)) {
			// The count is taken before clear(), because it sizes the reload request.
			int num=mResortList.size();
			mResortList.clear();
			mAdapter.notifyDataSetChanged();
			NetProxyManager.getInstance().toGetStoreList(mHandler, mApplication.getmTokenId(), mAreaCode,
					1, num);
		}
	}
}
