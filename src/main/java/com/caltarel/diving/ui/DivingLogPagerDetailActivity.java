/*
 * Shows one diving log with its image, summary, read count, praise and collection state, and a
 * threaded comment list, and lets the user collect, praise, share, comment, reply or edit it.
 * onCreate reads the log id and owner account from the intent extras, builds the views and
 * requests the details. Every network result comes back to mHandler, which passes it by message
 * type to a parse method; that method updates the fields and then redraws the affected views.
 * Comments and edits go through child activities started for a result. On return, the activity
 * sends the comment or re-fetches the details, and a fresh detail response rebuilds the whole
 * comment list.
 */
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingCommentAdapter;
import com.caltarel.diving.bean.DivingCommentBean;
import com.caltarel.diving.customer.DivingListView;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ShareUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivingLogPagerDetailActivity extends Activity implements
		View.OnClickListener {

	private ImageView img;
	private TextView content;
	private TextView mCollectionTv;
	/**
	 * Log id taken from the extras and replaced by the "id" of each successful detail response;
	 * every request and the share link use it.
	 */
	private String mId;

	private DivingCommentAdapter commentAdapter;
	private DivingListView list_comments;

	private static final String TAG = DivingLogPagerDetailActivity.class
			.getSimpleName();
	/**
	 * One request code serves both new comments and replies; onActivityResult tells them apart by
	 * the returned "id" extra.
	 */
	private final int REQ_INPUT_TEXT = 100;
	private TextView frient_comment_tv;// 评论总个数
	/**
	 * The same list instance is given to the adapter in findviews, so parseDivingLogInfo clears
	 * and refills it in place and then calls notifyDataSetChanged instead of swapping in a new
	 * list.
	 */
	private ArrayList<DivingCommentBean> mCommentList = new ArrayList<DivingCommentBean>();

	private String summary;
	private String uri;
	private String iconUri;

	private boolean mIsCollect;
	private ScrollView scrollview;
	private int mReadNum = 0;
	private TextView mReadTv;
	private int mPraiseNum = 0;// 点赞的个数
	private boolean mIsPraise;// 点赞的状态
	private TextView mPraiseTv;// 赞
	/**
	 * Set true in findviews and cleared after the first successful detail parse, so only the first
	 * load scrolls to the top; reloads after a comment or edit keep the scroll position.
	 */
	private boolean mIsSmooth = false;// 是否是第一次加载日志内容,true为是，false为否
	private static final int EDIT_LOG = 0x1812;
	/**
	 * Raw JSON of the last successful detail response, handed to the editor by editLog; it is null
	 * until a detail response succeeds.
	 */
	private String resultStr;// 把获取到的json字段存起来
	private String mAccountId;
	private WaitDialog mWaitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_pager_detail_layout);
		Bundle bundle = getIntent().getExtras();
		mId = bundle.getString("id");
		mAccountId = bundle.getString("accountId");
		findviews();

		if (mWaitDialog == null)
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		mWaitDialog.show();
		// The reply arrives in mHandler as MSG_LOG_DETAILS, which dismisses the dialog shown
		// above.
		NetProxyManager.getInstance().toLogDetails(mHandler,
				BaseApplication.getInstance().getmTokenId(), mId);
	}

	public void findviews() {
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		content = (TextView) findViewById(R.id.content);
		// The edit button appears only when the owner id passed in equals the signed-in account; a
		// missing owner id hides it.
		if (mAccountId != null && mAccountId.equals(BaseApplication.getInstance().getAccountId())) {
			findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_edit).setVisibility(View.GONE);
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
		findViewById(R.id.collection).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.praise).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		frient_comment_tv = (TextView) findViewById(R.id.frient_comment_tv);
		mReadTv = (TextView) findViewById(R.id.eye_tv);
		commentAdapter = new DivingCommentAdapter(mCommentList, this);
		list_comments = (DivingListView) findViewById(R.id.list_comments);
		list_comments.setAdapter(commentAdapter);
		list_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping someone else's comment opens the input screen with that comment's id, so
				// the text is sent as a reply to it; own comments and comments with an empty user
				// id do nothing.
				DivingCommentBean commentBean = mCommentList.get(position);
				DivingCommentBean.CommentUser commentUser = commentBean.getCommentUser();
				String userId = commentUser.getId();
				if (userId != null && userId.length() > 0
						&& !userId.equals(BaseApplication.getInstance().getAccountId())) {
					Intent intent = new Intent(DivingLogPagerDetailActivity.this,
							DivingInputTextActivity.class);
					intent.putExtra("name", commentUser.getNickname());
					intent.putExtra("id", commentBean.getCommentId());
					startActivityForResult(intent, REQ_INPUT_TEXT);
				}
			}
		});

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mIsSmooth = true;

	}

	// 网络请求结果：23 日志详情，51 评论，64/65 收藏/取消收藏，66/67 点赞/取消点赞
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The detail and comment responses dismiss the wait dialog; the other results leave it
			// as it is.
			case MessageContants.MSG_LOG_DETAILS:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				parseDivingLogInfo((String) msg.obj);
				break;
			case MessageContants.MSG_COMMENT:
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				parseCommentInfo((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_COLLECTION:
				parseAddCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
				parseCancelCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_PRAISE:
				parseAddPraise((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_PARISE:
				parseCancelPraise((String) msg.obj);
				break;

			}
		};
	};

	/**
	 * 处理发表评论的结果，成功后重新加载日志内容
	 * 
	 * @param result
	 */
	private void parseCommentInfo(String result) {
		// These two literal results are treated as network failure and stop before any JSON
		// parsing; the other parse methods begin the same way.
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		Log.i(TAG, "parseCommentInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (!success) {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			} else {
				// On success the new comment is not added locally; the whole detail is fetched
				// again, so the comment shows up when the list is rebuilt.
				if (mWaitDialog == null)
					mWaitDialog = new WaitDialog(this, R.string.loading_data);
				mWaitDialog.show();
				NetProxyManager.getInstance().toLogDetails(mHandler,
						BaseApplication.getInstance().getmTokenId(), mId);
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * 获取日志内容
	 * 
	 * @param result
	 */
	private void parseDivingLogInfo(String result) {
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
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
				// Stored only for successful responses, so a failed reload keeps the previous JSON
				// for editing.
				resultStr = result;
				JSONObject obj = json.getJSONObject("obj");
				mId = obj.getString("id");
				if (obj.has("fileSrc")) {
					// Kept as an absolute URL for sharing; if the key is missing, iconUri keeps
					// its previous value (null on first load).
					iconUri = "http://www.logserver.example/" + obj.getString("fileSrc");
					ImageManager
							.loadImage(
									"http://www.logserver.example/"
											+ obj.getString("fileSrc"), img,
									R.drawable.signin_local_gallry);
				}
				if (obj.has("sumary")) {
					summary = obj.getString("sumary");
					content.setText(summary);
				}
				// Each field below is updated only when its key is present; otherwise the earlier
				// value and view stay.
				if (obj.has("collect")) {
					mIsCollect = obj.getBoolean("collect");
					setCollectDrawable();
				}

				// The count is read before "praise" so that setPraiseDrawable shows it; if
				// "praise" is absent, the label is not refreshed even though mPraiseNum changed.
				if (obj.has("praiseNum")) {
					mPraiseNum = obj.getInt("praiseNum");
				}
				if (obj.has("praise")) {
					mIsPraise = obj.getBoolean("praise");
					setPraiseDrawable();
				}

				if (obj.has("logRead")) {
					mReadNum = obj.getInt("logRead");
					mReadTv.setText(String.valueOf(mReadNum));
				} else {
					// A missing read count shows "1" but leaves mReadNum unchanged.
					mReadTv.setText("1");
				}

				// A missing "commentList" throws, and the catch below logs it; since the list is
				// cleared only after this loop, the old comments stay shown.
				JSONArray commentlist = obj.getJSONArray("commentList");
				ArrayList<DivingCommentBean> mCommentListTmp = new ArrayList<DivingCommentBean>();
				HashMap<String, ArrayList<DivingCommentBean>> replyUserList = new HashMap<String, ArrayList<DivingCommentBean>>();
				for (int i = 0; i < commentlist.length(); i++) {
					JSONObject divecoment = (JSONObject) commentlist.get(i);
					String diveLogId = divecoment.getString("logId");
					String diveaddtime = divecoment.getString("addtime");
					String divecomment = divecoment.getString("comment");
					String id = divecoment.getString("id");

					String pid = null;
					if (divecoment.has("pid")) {
						pid = divecoment.getString("pid");
					}
					DivingCommentBean commentBean = new DivingCommentBean();

					JSONObject commentUser = divecoment
							.getJSONObject("commentUser");
					String diveuserid = commentUser.getString("id");
					// Falls back to "userName", then to an empty nickname.
					String divenickname = "";
					if (commentUser.has("nickname")) {
						divenickname = commentUser.getString("nickname");
					} else if (commentUser.has("userName")) {
						divenickname = commentUser.getString("userName");
					}

					commentBean.setId(diveLogId);
					commentBean.setAddtime(diveaddtime);
					commentBean.setComment(divecomment);
					commentBean.setCommentId(id);
					commentBean.setPid(pid);
					commentBean.getCommentUser().setAddtime(diveaddtime);
					commentBean.getCommentUser().setId(diveuserid);
					commentBean.getCommentUser().setNickname(divenickname);
					if(commentUser.has("icon")) {
						commentBean.getCommentUser().setHeaderIcon("http://www.logserver.example/" + commentUser.getString("icon"));
					}
					// Comments with a non-blank pid are grouped under their parent id;
					// whitespace-only or absent pid means a top-level comment.
					if(pid != null && pid.trim().length() > 0) {
						ArrayList<DivingCommentBean> list = replyUserList.get(pid);
						if(list == null) {
							list = new ArrayList<DivingCommentBean>();
							replyUserList.put(pid, list);
						}
						list.add(commentBean);
					} else {
						mCommentListTmp.add(commentBean);
					}
				}
				
				// Flattens into display order: each top-level comment, followed depth-first by its
				// reply chain. Example: A(id 1), B(id 2, pid 1), C(id 3, pid 2), D(id 4) gives A,
				// B, C, D.
				mCommentList.clear();
				for(int i = 0; i < mCommentListTmp.size(); i++) {
					DivingCommentBean activityCommentBean = mCommentListTmp.get(i);
					mCommentList.add(activityCommentBean);
					replyComment(replyUserList, activityCommentBean);
				}
				// The count includes replies, because it uses the flattened list; replies whose
				// chain never reaches a top-level comment are not added and not counted.
				frient_comment_tv.setText(getResources().getString(
						R.string.comment)
						+ "("
						+ mCommentList.size()
						+ ")" + ":");
				commentAdapter.notifyDataSetChanged();


				if (mIsSmooth) {
					scrollview.smoothScrollTo(0, 0);
					mIsSmooth = false;
				}
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Recursively appends the replies to one comment, in their response order, each followed by
	 * its own replies, and gives each reply the parent's nickname. A comment with no entry in the
	 * map ends the recursion. In the example above, B gets A's nickname and C gets B's.
	 */
	private void replyComment(
			HashMap<String, ArrayList<DivingCommentBean>> replyUserList,
			DivingCommentBean activityCommentBean) {
		if (replyUserList.containsKey(activityCommentBean.getCommentId())) {
			ArrayList<DivingCommentBean> arrayList = replyUserList
					.get(activityCommentBean.getCommentId());
			for (DivingCommentBean activityComment : arrayList) {
				activityComment.getParentCommentUser().setNickname(
						activityCommentBean.getCommentUser().getNickname());
				mCommentList.add(activityComment);
				replyComment(replyUserList, activityComment);
			}
		} else {
			return;
		}

	}

	private void parseAddCollect(String result) {
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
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
				// The flag changes only after the server confirms, so a failed request leaves the
				// icon and the next click's action unchanged.
				mIsCollect = true;
				setCollectDrawable();
			}

		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	private void parseCancelCollect(String result) {
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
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
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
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
				// The count is adjusted locally rather than re-fetched, and setPraiseDrawable
				// redraws both icon and label from it.
				mPraiseNum++;
				setPraiseDrawable();
			}

		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	private void parseCancelPraise(String result) {
		if ("Error 2".equals(result)
				|| "Error 1".equals(result)) {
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
				// Mirrors parseAddPraise: on confirmation the flag is cleared and the local count
				// drops by one before redrawing.
				mPraiseNum--;
				setPraiseDrawable();
			}

		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage());
		}
	}

	private void setCollectDrawable() {
		// setCompoundDrawables uses the drawable's existing bounds, so they must be set first or
		// the icon is drawn with empty bounds.
		Drawable leftDrawable = getResources().getDrawable(
				mIsCollect ? R.drawable.collection_on
						: R.drawable.collection_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}

	private void setPraiseDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(leftDrawable, null, null, null);
		// Label is the praise string followed by the count, e.g. " (5)" when mPraiseNum is 5.
		mPraiseTv.setText(getResources().getString(R.string.praise) + " ("
				+ mPraiseNum + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Chooses cancel or add from the current flag; every action and share request in this
		// class passes the same "BT07" value.
		case R.id.collection:
			if (mIsCollect) {
				NetProxyManager.getInstance().toActionCancelCollection(
						mHandler, BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			} else {
				NetProxyManager.getInstance().toActionAddCollection(mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			}
			break;
		case R.id.share:
			// summary and iconUri come from the detail response, so they are null if sharing
			// happens before it loads.
			ShareUtil shareUtil = new ShareUtil();
			shareUtil.showShare(this,
					ShareUtil.getShareUri(mId, "BT07"), summary,
					iconUri);
			break;

		case R.id.praise:
			if (mIsPraise) {
				NetProxyManager.getInstance().toActionCancelPraise(mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			} else {
				NetProxyManager.getInstance().toActionAddPraise(mHandler,
						BaseApplication.getInstance().getmTokenId(), mId, "BT07");
			}
			break;
		case R.id.comment:
			// Empty name and id mark a top-level comment; onActivityResult sends a null parent
			// when the returned id is empty.
			Intent intent = new Intent(this, DivingInputTextActivity.class);
			intent.putExtra("name", "");
			intent.putExtra("id", "");
			startActivityForResult(intent, REQ_INPUT_TEXT);
			break;
		}

	}
	
	/**
	 * 编辑日志
	 * 
	 * @param view
	 */
	public void editLog(View view) {
		// Hands the editor the stored detail JSON, which is null if no detail response has
		// succeeded yet.
		Intent intent = new Intent();
		intent.setClass(this, DivingLogPagerAddActivity.class);
		intent.putExtra("result", resultStr);
		startActivityForResult(intent, EDIT_LOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled edit or comment changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == EDIT_LOG) {
				// 编辑成功
				if (mWaitDialog == null)
					mWaitDialog = new WaitDialog(this, R.string.loading_data);
				mWaitDialog.show();
				// After a successful edit, the details are reloaded so the screen shows the saved
				// changes.
				NetProxyManager.getInstance().toLogDetails(mHandler,
						BaseApplication.getInstance().getmTokenId(), mId);
				return;
			}
			if (requestCode == REQ_INPUT_TEXT) {
				// data is read without a null check, so the input activity must return an intent
				// along with RESULT_OK.
				String comment = data.getStringExtra("text");
				String id = data.getStringExtra("id");
				
				// The dialog is already created in onCreate and never cleared, so the existing
				// loading dialog is normally reused here.
				if(mWaitDialog == null)
					mWaitDialog = new WaitDialog(this);
				mWaitDialog.show();
				// Both calls go to the same method; a non-empty id posts a reply under that
				// comment, an empty or null id a top-level comment. The result comes back as
				// MSG_COMMENT and triggers a full reload.
				if (id != null && id.length() > 0) {
					NetProxyManager
							.getInstance()
							.toGetDivingLogComments(mHandler,
									BaseApplication.getInstance().getmTokenId(), mId, id, comment);
				} else {
					NetProxyManager
							.getInstance()
							.toGetDivingLogComments(mHandler,
									BaseApplication.getInstance().getmTokenId(), mId, null, comment);
				}
			}

		}
	}
}
