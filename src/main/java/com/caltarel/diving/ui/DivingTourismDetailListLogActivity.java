package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingDetailLogAdapter;
import com.caltarel.diving.bean.DivingDetailLogBean;
import com.caltarel.diving.customer.CircleImageView;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.personinfo.DiveFriendPersonInfo;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingTourismDetailListLogActivity extends Activity
		implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = DivingTourismDetailListLogActivity.class.getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private DivingDetailLogAdapter madapter;
	private String pageSumary = "";
	private String pageIcon;
	private String readNum;
	private String mCity;
	private String accountId;
	private ImageView mMainIV;
	private TextView mSummary;
	private TextView mTime;
	private TextView mCollectionTv;
	private TextView mPraiseTv;
	private TextView readNumTv;
	private TextView share_tv;
	private TextView comment_tv;

	private CircleImageView AuthorAvater;

	private String mPageTime;

	private ArrayList<DivingDetailLogBean> mlist = new ArrayList<DivingDetailLogBean>();

	private int mCurrPage = 1;
	private final int mRows = 10;

	private WaitDialog mWaitDialog;
	private boolean mIsCollect;
	private boolean mIsPraise;
	private String mId;
	private int mTotal;
	private String icon = null;
	private int mPraiseNum = 0;
	private int mReadNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diving_tourism_log_detail_list);
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		// Any key may be missing and then yields null.
		accountId = getIntent().getExtras().getString("accountId");
		mId = getIntent().getExtras().getString("id");
		mCity = getIntent().getExtras().getString("city");
		readNum = getIntent().getExtras().getString("readNum");
		pageSumary = getIntent().getExtras().getString("sumary");
		pageIcon = getIntent().getExtras().getString("icon");
		mPageTime = getIntent().getExtras().getString("time");

		DivingDetailLogBean pageBean = new DivingDetailLogBean();
		pageBean.setId("0");
		pageBean.setFileSrc(pageIcon);
		pageBean.setSummary(pageSumary);
		pageBean.setAddtime(mPageTime);
		// Index 0 of mlist is always this header bean with id "0", built from the intent extras.
		// Every count of loaded rows subtracts 1 for it.
		mlist.add(pageBean);

		initView();
	}

	private void initView() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		AuthorAvater = (CircleImageView) findViewById(R.id.author_avater);

		NetProxyManager.getInstance().toGetPersonalInfo(mainHandler, BaseApplication.getInstance().getmTokenId(),
				accountId);

		AuthorAvater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DivingTourismDetailListLogActivity.this, DiveFriendPersonInfo.class);
				intent.putExtra("accountId", accountId);
				startActivity(intent);
			}
		});
		mMainIV = (ImageView) this.findViewById(R.id.log_img);
		if (pageIcon != null) {
			// The server returns a relative path, which is appended to the host.
			ImageManager.loadImage("http://www.app-host.example/" + pageIcon, mMainIV, R.drawable.pictures_no);
		} else {
			mMainIV.setImageResource(R.drawable.pictures_no);
		}

		mSummary = (TextView) this.findViewById(R.id.comment);
		// An empty or null summary hides the view instead of showing blank text.
		if (pageSumary != null && pageSumary.length() > 0) {
			mSummary.setVisibility(View.VISIBLE);
			mSummary.setText(pageSumary);
		} else
			mSummary.setVisibility(View.GONE);
		mTime = (TextView) this.findViewById(R.id.time);
		mTime.setText(DateUtil.stringToStr(mPageTime));
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(this);
		// Paging stays off until the first list reply shows at least one full page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setSelector(android.R.color.transparent); // 设置listviewitem点击颜色透明色
		madapter = new DivingDetailLogAdapter(this, mlist, mCity);
		int dip = 1;
		mListView.setDividerHeight(new DisplayUtil(this).dipToPx(dip));
		mListView.setAdapter(madapter);
		mListView.setOnItemClickListener(itemClickListener);

		// 收藏
		mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mCollectionTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The local flag is flipped only when the server confirms success, in
				// parseAddCollect or parseCancelCollect. Until then a second tap sends the same
				// request again.
				if (mIsCollect) {
					NetProxyManager.getInstance().toActionCancelCollection(mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId, "BT07");
				} else {
					NetProxyManager.getInstance().toActionAddCollection(mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId, "BT07");
				}
			}
		});
		// 点赞
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
		mPraiseTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPraise) {
					NetProxyManager.getInstance().toActionCancelPraise(mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId, "BT07");
				} else {
					NetProxyManager.getInstance().toActionAddPraise(mainHandler,
							BaseApplication.getInstance().getmTokenId(), mId, "BT07");
				}
			}
		});
		// 阅读次数
		readNumTv = (TextView) findViewById(R.id.readNum);
		readNumTv.setText(readNum);
		// 分享
		share_tv = (TextView) findViewById(R.id.share_tv);
		share_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ShareUtil().showShare(DivingTourismDetailListLogActivity.this,
						ShareUtil.getShareUri(mId, "BT07"), mCity, icon);
			}
		});
		// 评论
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		comment_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DivingTourismDetailListLogActivity.this, LogDetailCommentActivity.class);
				intent.putExtra("id", mId);
				startActivity(intent);
			}
		});
		refreshActivityList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void refreshActivityList() {
		String tokenid = BaseApplication.getInstance().getmTokenId();
		// With no token nothing is requested and no dialog is shown.
		if (tokenid == null || "".equals(tokenid))
			return;

		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		// This sends two requests whose replies arrive as 135 and 23. Whichever reply comes first
		// dismisses the dialog.
		NetProxyManager.getInstance().toGetDivingTourismLogDetaillist(mainHandler, tokenid,
				mCurrPage + (mlist.size() - 1) / mRows, mRows, mId);
		NetProxyManager.getInstance().toLogDetails(mainHandler, tokenid, mId);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down does not reload. It only ends the refresh animation after one second.
		mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// All rows are loaded when the server total equals the list size minus the header bean, so
		// no request is sent.
		if (mTotal == mlist.size() - 1) {
			ToastUtil.showShort(this, R.string.no_more_data_loading);
			mainHandler.postDelayed(mRefresCompleteRunnable, 1000);
		} else {
			refreshActivityList();
		}
	}

	/**
	 * Every network reply is dispatched here by its what code, and msg.obj is always cast to the
	 * raw response String.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_DETAIL_LOG_LIST: // 获取日志详情
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				mPullRefreshListView.onRefreshComplete();
				parselogDetailListInfo((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_COLLECTION: // 添加收藏
				parseAddCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION: // 取消收藏
				parseCancelCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_PRAISE: // 点赞
				parseAddPraise((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_PARISE: // 取消点赞
				parseCancelPraise((String) msg.obj);
				break;
			case MessageContants.MSG_LOG_DETAILS: // 获取日志收藏，点赞信息
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				parseDivingLogInfo((String) msg.obj);
				break;
			case MessageContants.MSG_PERSONAL_INFO: // 获取个人信息
				// 解析个人信息
				parsePersonInfo((String) msg.obj);
				break;

			default:
				break;
			}
		};
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	private Runnable mRefresCompleteRunnable = new Runnable() {

		@Override
		public void run() {
			mPullRefreshListView.onRefreshComplete();
		}
	};

	private void setCollectDrawable() {
		Drawable leftDrawable = getResources()
				.getDrawable(mIsCollect ? R.drawable.collection_on : R.drawable.collection_normal);
		// setCompoundDrawables draws nothing without bounds, so the intrinsic size is set first.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}

	private void setPraiseDrawable() {
		Drawable leftDrawable = getResources().getDrawable(mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(leftDrawable, null, null, null);
		mPraiseTv.setText(getResources().getString(R.string.praise) + " (" + mPraiseNum + ")");
	}

	private void parselogDetailListInfo(String result) {
		// These two literal strings are how a failed network call is reported instead of JSON.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parselogInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				if (obj.has("total")) {
					mTotal = obj.getInt("total");
				}
				JSONArray rows = obj.getJSONArray("rows");
				for (int i = 0; i < rows.length(); i++) {
					JSONObject logobj = (JSONObject) (rows.get(i));
					String id = logobj.getString("id");
					String addtime = "";
					if (logobj.has("addtime")) {
						addtime = logobj.getString("addtime");
					}
					double lgX = 0;
					if (logobj.has("lgX")) {
						lgX = logobj.getDouble("lgX");
					}
					double lgY = 0;
					if (logobj.has("lgY")) {
						lgY = logobj.getDouble("lgY");
					}
					String sumary = "";
					if (logobj.has("sumary")) {
						sumary = logobj.getString("sumary");
					}
					if (logobj.has("fileSrc")) {
						String fileSrc = logobj.getString("fileSrc");
						if (fileSrc.contains("||")) {
							// A fileSrc holding several paths joined by "||" shows only its first
							// path.
							icon = fileSrc.split("\\|\\|")[0];
						} else {
							if (fileSrc != null && fileSrc.trim().length() > 0) {
								icon = fileSrc;
							}
						}
					}

					DivingDetailLogBean bean = new DivingDetailLogBean();
					bean.setId(id);
					bean.setAddtime(addtime);
					bean.setLgX(lgX);
					bean.setLgY(lgY);
					// icon is a field, so a row with no usable fileSrc keeps the image of the row
					// parsed before it. The last value is also what the share button sends.
					bean.setFileSrc(icon);
					bean.setSummary(sumary);
					mlist.add(bean);
				}
				madapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// Pull-to-refresh starts DISABLED and is only switched on when the total reaches
				// at least one full page (10 or more). Shorter logs never offer paging.
				if (mTotal > 0 && mTotal > mRows - 1) {
					mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception ex) {
			// Malformed JSON or a missing key only logs. The list stays as it was; the handler has
			// already closed the refresh indicator.
			Log.e(TAG, ex.getMessage());
		}
	}

	private void parseAddCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseCollectInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				mIsCollect = true;
				setCollectDrawable();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	private void parseCancelCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				mIsCollect = false;
				setCollectDrawable();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	private void parseAddPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				mIsPraise = true;
				// The count is adjusted locally instead of being fetched again, so it only stays
				// right while every call is paired with a confirmed reply.
				mPraiseNum++;
				setPraiseDrawable();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	private void parseCancelPraise(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				mIsPraise = false;
				mPraiseNum--;
				setPraiseDrawable();
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	private void parseDivingLogInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				JSONObject obj = json.getJSONObject("obj");
				if (obj.has("collect")) {
					mIsCollect = obj.getBoolean("collect");
					setCollectDrawable();
				}
				if (obj.has("praiseNum")) {
					// praiseNum is stored before setPraiseDrawable runs below, so the label shows
					// the new count. If "praise" is absent, the label is not redrawn.
					mPraiseNum = obj.getInt("praiseNum");
				}

				if (obj.has("logRead")) {
					mReadNum = obj.getInt("logRead");
					readNumTv.setText(String.valueOf(mReadNum));
				} else {
					// A missing logRead shows 1 rather than the count passed in the intent.
					readNumTv.setText("1");
				}

				if (obj.has("praise")) {
					mIsPraise = obj.getBoolean("praise");
					setPraiseDrawable();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parsePersonInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				JSONObject obj = json.getJSONObject("obj");
				if (obj.has("icon")) {
					String imageName = obj.getString("icon");
					ImageManager.loadImage("http://www.app-host.example/" + imageName, AuthorAvater,
							R.drawable.default_avater);
				}

			}
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed when the activity pauses, so it is not left showing over another
		// screen.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an OK result for request 0, the list is reset to the header alone, so the next
		// page computes to 1 and both requests are sent again.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			mlist.clear();
			DivingDetailLogBean pageBean = new DivingDetailLogBean();
			pageBean.setId("0");
			pageBean.setFileSrc(pageIcon);
			pageBean.setSummary(pageSumary);
			pageBean.setAddtime(mPageTime);
			mlist.add(pageBean);
			madapter.notifyDataSetChanged();
			refreshActivityList();
		}

		// Request 19 resets the list whatever the result code is. It fetches only the rows, not
		// the collect and praise details.
		switch (requestCode) {
		case 19:
			String tokenid = BaseApplication.getInstance().getmTokenId();
			if (tokenid == null || "".equals(tokenid))
				return;
			mlist.clear();
			DivingDetailLogBean pageBean = new DivingDetailLogBean();
			pageBean.setId("0");
			pageBean.setFileSrc(pageIcon);
			pageBean.setSummary(pageSumary);
			pageBean.setAddtime(mPageTime);
			mlist.add(pageBean);
			madapter.notifyDataSetChanged();
			NetProxyManager.getInstance().toGetDivingTourismLogDetaillist(mainHandler, tokenid,
					mCurrPage + (mlist.size() - 1) / mRows, mRows, mId);
			break;
		default:
			break;
		}
	}
}
