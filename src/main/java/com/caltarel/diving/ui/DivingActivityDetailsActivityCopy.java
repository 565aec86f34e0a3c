/*
 * Shows one diving event's details, comments and applicants, and lets the user praise, collect,
 * share, apply and comment on it. onCreate reads the event id from the Intent and calls
 * fetchDetailsInfo, which sends its response to mainHandler. mainHandler routes every network
 * reply by message code to a parse method, and these update the views and the shared state:
 * activityId, status, addrId, the praise, collect and apply flags, and mCommentList. A successful
 * detail parse starts a second request for the dive address. Posting a comment, applying and
 * cancelling an application all end by calling fetchDetailsInfo again, so the detail parse
 * rebuilds the page.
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
import android.widget.LinearLayout;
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
import com.caltarel.diving.wxapi.WaringRegisterDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments are shown as one flat list in which replies follow their parent. New comments are
 * written in DivingInputTextActivity and come back through onActivityResult.
 */
public class DivingActivityDetailsActivityCopy extends Activity {

	private final String TAG = DivingActivityDetailsActivityCopy.class
			.getSimpleName();
	private TextView name, duration, start_addr, end_addr, description;
	private WaitDialog mWaitDialog;
	private View collection, share_app, apply, comment, diving_address;
	private ImageView back_btn;
	/**
	 * The event id taken from the launching Intent. It is only used to request the details; every
	 * later action uses activityId from the response instead.
	 */
	private String activityID;
	/**
	 * Share text built by parseLListInfo. It stays empty until the first successful detail load.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Address id from the detail response. It is sent on to DivingAddressDetail and stays null
	 * until details arrive.
	 */
	private String addrId;
	private TextView listview_item_top, listview_item_bottom, frient_comment_tv;
	private ImageView diving_address_iv;
	private LinearLayout comment_layout;

	private TextView mCollectionTv, mPraiseTv, mApplyTv;
	/**
	 * Each flag is set from the detail response and then changed only when the matching add or
	 * cancel request succeeds. A click sends the opposite request of the current flag.
	 */
	private boolean mIsCollect, mIsPraise, mIsApply;
	/**
	 * Shown in the praise label. Success handlers change it by one, and each detail reload sets it
	 * back to the server value.
	 */
	private int mPraiseNum = 0;
	private DivingListView list_comments;
	private ScrollView scrollview;
	/**
	 * Set true in findviews so the first detail load with comments scrolls to the top. It is then
	 * cleared, so later reloads keep the user's scroll position.
	 */
	private boolean mIsSmooth = false;
	private DivingCommentAdapter commentAdapter;
	/**
	 * Request code for DivingInputTextActivity. It is used both for new comments and for replies.
	 */
	private final int REQ_INPUT_TEXT = 100;
	/**
	 * Flattened comment list shown by commentAdapter. The item click listener reads it by row
	 * position, and parseLListInfo clears and refills it on each load.
	 */
	private ArrayList<DivingCommentBean> mCommentList = new ArrayList<DivingCommentBean>();
	/**
	 * Replaced by the server status on each detail load. Only "AT03" changes behaviour: it blocks
	 * applying.
	 */
	private String status = "AT01";
	/**
	 * activityId comes from the detail response and is used by every praise, collect, share, apply
	 * and comment request. Before the first load it is null.
	 */
	private String activityId, pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_acitivity_detail_copy);

		// A missing or empty id closes the screen at once, so no views are bound and no dialogs
		// are created.
		activityID = getIntent().getStringExtra("id");
		if (activityID == null || "".equals(activityID)) {
			finish();
		} else {
			findviews();
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this);
			}
			mWaitDialog.show();
			fetchDetailsInfo();

			// Created only on this branch. The apply click shows it for third-party logins.
			dialog = new WaringRegisterDialog(DivingActivityDetailsActivityCopy.this); // 注册对话框

		}
	}

	/**
	 * Binds the views and routes all button clicks through clickListener. It must run before any
	 * handler message arrives, because the parse methods write to these views.
	 */
	public void findviews() {
		name = (TextView) findViewById(R.id.name);
		duration = (TextView) findViewById(R.id.duration);
		start_addr = (TextView) findViewById(R.id.start_addr);
		end_addr = (TextView) findViewById(R.id.end_addr);
		description = (TextView) findViewById(R.id.description);
		collection = findViewById(R.id.collection);
		mCollectionTv = (TextView) findViewById(R.id.collection_tv);
		mPraiseTv = (TextView) findViewById(R.id.praise_tv);
		mApplyTv = (TextView) findViewById(R.id.apply_tv);
		share_app = findViewById(R.id.share);
		apply = findViewById(R.id.apply);
		comment = findViewById(R.id.comment);
		back_btn = (ImageView) findViewById(R.id.back_btn);

		back_btn.setOnClickListener(clickListener);
		collection.setOnClickListener(clickListener);
		share_app.setOnClickListener(clickListener);
		findViewById(R.id.praise).setOnClickListener(clickListener);
		apply.setOnClickListener(clickListener);
		comment.setOnClickListener(clickListener);
		diving_address = findViewById(R.id.diving_address);
		diving_address.setOnClickListener(clickListener);
		listview_item_top = (TextView) findViewById(R.id.listview_item_top);
		diving_address_iv = (ImageView) findViewById(R.id.diving_address_iv);
		listview_item_bottom = (TextView) findViewById(R.id.listview_item_bottom);
		listview_item_bottom.setOnClickListener(clickListener);
		frient_comment_tv = (TextView) findViewById(R.id.frient_comment_tv);
		// The adapter is built over mCommentList. parseLListInfo refills that list and then calls
		// notifyDataSetChanged on this adapter.
		commentAdapter = new DivingCommentAdapter(mCommentList,
				DivingActivityDetailsActivityCopy.this);
		list_comments = (DivingListView) findViewById(R.id.list_comments);
		list_comments.setAdapter(commentAdapter);
		list_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up the clicked row in mCommentList by position, so that list must stay in
				// the same order as the adapter's rows.
				DivingCommentBean activityCommentBean = mCommentList
						.get(position);
				DivingCommentBean.CommentUser commentUser = activityCommentBean.getCommentUser();
				String userId = commentUser.getId();
				// Only comments by other users can be answered. Rows with a missing or empty user
				// id, or by the logged-in account, do nothing.
				if ((userId != null) && (userId.length() > 0)
						&& (!userId.equals(BaseApplication.getInstance()
								.getAccountId()))) {
					Intent intent = new Intent(
							DivingActivityDetailsActivityCopy.this,
							DivingInputTextActivity.class);
					intent.putExtra("name", commentUser.getNickname());
					// Passes the comment's own id so that onActivityResult posts the text as a
					// reply to it.
					intent.putExtra("id", activityCommentBean.getCommentId());
					startActivityForResult(intent, REQ_INPUT_TEXT);
				}
			}
		});

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mIsSmooth = true;
	}

	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The wait dialog from onCreate and onActivityResult closes when a detail response
			// arrives, including the reload that parseCommentInfo triggers after a successful
			// post. A failed post or a missing token closes it where that is seen.
			case MessageContants.MSG_ACTIVITY_DETAIL:
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseLListInfo((String) msg.obj);

				break;
			case MessageContants.MSG_ADDRESS_DETAIL:
				parseAddressDetail((String) msg.obj);
				break;
			case MessageContants.MSG_COMMENT:
				parseCommentInfo((String) msg.obj);
				break;
			case MessageContants.MSG_ACTIVITY_APPLY:
				parseApplyInfo((String) msg.obj);
				break;
			case MessageContants.MSG_ACTIVITY_CANCEL_APPLY:
				parseCancelApplyInfo((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_COLLECTION:
				parseCancelCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_ADD_COLLECTION:
				parseAddCollect((String) msg.obj);
				break;
			case MessageContants.MSG_ACTION_CANCEL_PARISE:
				parseCancelPraise((String) msg.obj);
				break;

			case MessageContants.MSG_ACTION_ADD_PRAISE:
				parseAddPraise((String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The request is chosen from the current flag, and the flag only flips when the reply
			// reports success. Rapid taps before a reply arrives therefore send the same request
			// again.
			case R.id.praise:
				if (mIsPraise) {
					NetProxyManager.getInstance().toActionCancelPraise(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(),
							activityId, "BT04");
				} else {
					NetProxyManager.getInstance().toActionAddPraise(mainHandler,
							BaseApplication.getInstance().getmTokenId(),
							activityId, "BT04");
				}
				break;
			case R.id.collection:
				if (mIsCollect) {
					NetProxyManager.getInstance().toActionCancelCollection(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(),
							activityId, "BT04");
				} else {
					NetProxyManager.getInstance().toActionAddCollection(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(),
							activityId, "BT04");
				}
				break;
			// Shares a link built from activityId and the "BT04" code, with sb as the text.
			case R.id.share:
				ShareUtil shareUtil = new ShareUtil();
				shareUtil.showShare(
						DivingActivityDetailsActivityCopy.this,
						ShareUtil.getShareUri(activityId,
								"BT04"), sb.toString(), null);

				break;
			case R.id.comment: {
				Intent intent = new Intent(
						DivingActivityDetailsActivityCopy.this,
						DivingInputTextActivity.class);
				// An empty name and id mark a new top-level comment. onActivityResult then posts
				// it with a null parent.
				intent.putExtra("name", "");
				intent.putExtra("id", "");
				startActivityForResult(intent, REQ_INPUT_TEXT);
				break;
			}
			case R.id.back_btn:
				finish();
				break;
			case R.id.apply:
				
				
				// Third-party logins only see the register dialog and never send an apply request.
				if (BaseApplication.getInstance().isThirdPart) { // 第三方登录，显示注册提示
					dialog.show();
					
				} else { // 非第三方登录
					// A status of "AT03" shows the event_apply_end message instead of applying or
					// cancelling.
					if (status.equals("AT03")) {
						ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
								R.string.event_apply_end);
					} else {
						if (mIsApply) {
							NetProxyManager.getInstance().toGetActivityCancelApply(
									mainHandler,
									BaseApplication.getInstance().getmTokenId(),
									activityId);
						} else {
							// Applies with an empty remark.
							applyActivity("");
						}
					}
				}
				
				
				break;
			case R.id.diving_address: {
				Intent intent = new Intent();
				// addrId is null if details have not loaded yet, and is passed on as is.
				intent.putExtra("id", addrId);
				intent.setClass(DivingActivityDetailsActivityCopy.this, DivingAddressDetail.class);
				startActivity(intent);
			}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Register prompt shown to third-party logins. It is assigned in onCreate only when an event
	 * id was given.
	 */
	WaringRegisterDialog dialog;

	/**
	 * Called at start-up and again after a successful comment, apply or cancel, so that the whole
	 * page is rebuilt from fresh server data.
	 */
	public void fetchDetailsInfo() {
		String tokenid = BaseApplication.getInstance().getmTokenId();
		// Without a token no detail request is sent, so none of the detail-driven views are
		// filled and the wait dialog is closed here.
		if (tokenid != null && !"".equals(tokenid)) {
			NetProxyManager.getInstance().toGetActivityDetail(mainHandler, tokenid,
					activityID);
		} else {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Handles the detail response. It fills the labels, the share text and the flags, then
	 * rebuilds the comment list. Any failing JSON read jumps to the catch and leaves the rest of
	 * the page as it was.
	 */
	private void parseLListInfo(String result) {
		// These two exact strings are the error markers checked by every parse method. Each of
		// them leads to the network_error message.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parseLListInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					JSONObject obj = json.getJSONObject("obj");
					// Starts the address request. Its reply, MSG_ADDRESS_DETAIL, fills the address
					// name and image.
					addrId = obj.getString("addrId");
					NetProxyManager.getInstance().toGetAddressDetail(
							mainHandler,
							BaseApplication.getInstance().getmTokenId(), addrId);
					// These values are read and then discarded. Because getString and getBoolean
					// throw when a key is absent, a response missing any of these keys still stops
					// the parse here.
					obj.getString("addtime");
					obj.getBoolean("collect");
					obj.getString("applyNum");
					String commentNum = obj.getString("commentNum");
					// This label is set again below from the flattened comment count, so the later
					// value is the one that stays.
					frient_comment_tv
							.setText(getResources().getString(R.string.comment)
									+ "(" + commentNum + "):");
					obj.getString("collectNum");
					obj.getString("praiseNum");
					String descriptiontxt = obj.getString("description");
					String startAddr = obj.getString("startAddr");
					String endAddr = obj.getString("endAddr");
					String startDate = obj.getString("startDate");
					String endDate = obj.getString("endDate");
					// Overwrites activityId on every load, so all later action requests use the
					// server's id.
					activityId = obj.getString("id");
					String activityName = obj.getString("name");
					status = obj.getString("status");
					name.setText(activityName);
					// For example, a startDate "A" and an endDate "B" give "A to B".
					String durationtxt = String.format("%s to %s", startDate,
							endDate);
					duration.setText(durationtxt);
					start_addr.setText(startAddr);
					end_addr.setText(endAddr);
					description.setText(descriptiontxt);
					// Clears the buffer first so that reloads replace the share text instead of
					// adding to it.
					sb.delete(0, sb.length());
					sb.append(getString(R.string.activity_name) + activityName);
					sb.append("\n");
					sb.append(getString(R.string.activity_duration)
							+ durationtxt);
					sb.append("\n");
					sb.append(getString(R.string.activity_startaddr)
							+ startAddr);
					sb.append("\n");
					sb.append(getString(R.string.activity_endaddr) + endAddr);
					sb.append("\n");
					sb.append(getString(R.string.activity_descriptions)
							+ descriptiontxt);
					sb.append("\n");

					if (obj.has("collect")) {
						mIsCollect = obj.getBoolean("collect");
						setCollectDrawable();
					}
					// getInt throws if praiseNum is not numeric, which ends the parse before the
					// praise, apply and comment sections.
					if (obj.has("praiseNum")) {
						mPraiseNum = obj.getInt("praiseNum");
					}
					if (obj.has("praise")) {
						mIsPraise = obj.getBoolean("praise");
						setPraiseDrawable();
					}
					if (obj.has("apply")) {
						mIsApply = obj.getBoolean("apply");
						setApplyDrawable();
					}

					if (obj.has("applies")) {
						JSONArray applies = obj.getJSONArray("applies");
						StringBuffer applypeople = new StringBuffer();

						// For example, two applicants "u1" and "u2" give the activity_apply text
						// plus "(2):u1, u2, ". The separator is added after every name, including
						// the last.
						applypeople.append(getString(R.string.activity_apply)
								+ "(" + applies.length() + ")" + ":");
						for (int i = 0; i < applies.length(); i++) {
							JSONObject tmpobj = (JSONObject) applies.get(i);
							String username = tmpobj.getString("userName");
							applypeople.append(username + ", ");
						}
						listview_item_bottom.setText(applypeople.toString());
					}
//------------评论信息解析-------------------------------------------------
					
					JSONArray divecommentlist = obj.getJSONArray("diveActivityCommentList");
					// Comments without a pid go straight into mCommentListTmp. Replies are grouped
					// in replyUserList under their parent's comment id.
					ArrayList<DivingCommentBean> mCommentListTmp = new ArrayList<DivingCommentBean>();
							HashMap<String, ArrayList<DivingCommentBean>> replyUserList = new HashMap<String, ArrayList<DivingCommentBean>>();
					
					for (int i = 0; i < divecommentlist.length(); i++) {
						JSONObject divecoment = (JSONObject) divecommentlist
								.get(i);
						
						String diveactivityId = divecoment.getString("activityId");
						String diveaddtime = divecoment.getString("addtime");
						String divecomment = divecoment.getString("comment");
						String id =divecoment.getString("id");
						// A reply has a pid. Its absence marks a top-level comment.
						String pid = null;
						if (divecoment.has("pid")) {
							pid = divecoment.getString("pid");
						}
						
						DivingCommentBean commentBean = new DivingCommentBean();
						
						JSONObject commentUser = divecoment.getJSONObject("commentUser");
						String diveuserid = commentUser.getString("id");
						// Falls back to userName when there is no nickname, and to an empty string
						// when neither is present.
						String divenickname = "";
						if (commentUser.has("nickname")) {
							divenickname = commentUser.getString("nickname");
						}else if (commentUser.has("userName")) {
							divenickname = commentUser.getString("userName");
						}
						
						commentBean.setId(diveactivityId);
						commentBean.setAddtime(diveaddtime);
						commentBean.setComment(divecomment);
						commentBean.setCommentId(id);
						commentBean.setPid(pid);
						commentBean.getCommentUser().setAddtime(diveaddtime);
						commentBean.getCommentUser().setId(diveuserid);
						commentBean.getCommentUser().setNickname(divenickname);
						if (commentUser.has("icon")) {
							// The icon is stored as a relative path and is appended to a fixed
							// base address.
							commentBean.getCommentUser().setHeaderIcon("http://www.app-host.example/" + commentUser.getString("icon"));
						}
						
						if (pid == null) {
							mCommentListTmp.add(commentBean);
						}else {
							ArrayList<DivingCommentBean> list = replyUserList.get(pid);
							if (list == null) {
								list = new ArrayList<DivingCommentBean>();
								replyUserList.put(pid, list);
							}
							list.add(commentBean);
						}

					}
					
					// Rebuilds the list in depth-first order. Each top-level comment is followed
					// by its replies, and each reply by its own replies.
					mCommentList.clear();
					for (int i = 0; i < mCommentListTmp.size(); i++) {
						DivingCommentBean activityCommentBean = mCommentListTmp.get(i);
						mCommentList.add(activityCommentBean);
						replyComment(replyUserList, activityCommentBean);
					}
					
					// Counts every flattened row, including replies.
					frient_comment_tv
					.setText(getResources().getString(R.string.comment)
							+ "(" + mCommentList.size() + "):");
					
					commentAdapter.notifyDataSetChanged();

					// Scrolls to the top once, on the first load that reaches this point.
					if (mIsSmooth) {
						scrollview.smoothScrollTo(0, 0);
						mIsSmooth = false;
					}
					
					
					
				}
			} catch (Exception ex) {
				// Fields already written before the failing read keep their new values.
				Log.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * Appends the replies to activityCommentBean recursively and stamps each reply with its
	 * parent's nickname. For example, with A (id 1), B (pid 1, id 2) and C (pid 2), it produces A,
	 * B, C, where B shows A's nickname and C shows B's. Replies whose pid matches no top-level
	 * chain are never added.
	 */
	private void replyComment(HashMap<String, ArrayList<DivingCommentBean>> replyUserList, DivingCommentBean activityCommentBean) {
		if (replyUserList.containsKey(activityCommentBean.getCommentId())) {
			ArrayList<DivingCommentBean> arrayList = replyUserList.get(activityCommentBean.getCommentId());
			for (DivingCommentBean activityComment : arrayList) {
				activityComment.getParentCommentUser().setNickname(activityCommentBean.getCommentUser().getNickname());
				mCommentList.add(activityComment);
				
				replyComment(replyUserList, activityComment);
			}
		}
	}

	/**
	 * Fills the dive address card. The name and the image are each set only if their key is
	 * present.
	 */
	private void parseAddressDetail(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					JSONObject jsonObject = json.getJSONObject("obj");
					if (jsonObject.has("name")) {
						listview_item_top.setText(jsonObject.getString("name"));
					}
					if (jsonObject.has("icon")) {
						ImageManager.loadImage("http://www.app-host.example/"
								+ jsonObject.getString("icon"),
								diving_address_iv);
					}
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}

	}

	/**
	 * Handles the reply to a posted comment. On success the wait dialog stays open, and the new
	 * comment appears only once the reload rebuilds the list.
	 */
	private void parseCommentInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			mWaitDialog.dismiss();
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parseCommentInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					mWaitDialog.dismiss();
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					// The posted comment is not inserted locally. The detail reload shows it.
					fetchDetailsInfo();
				}
			} catch (Exception ex) {
				mWaitDialog.dismiss();
				Log.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * Turns on the collect state only after the server confirms. On failure the server's msg is
	 * shown and the icon is left unchanged.
	 */
	private void parseAddCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parseCollectInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					mIsCollect = true;
					setCollectDrawable();
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}
	/**
	 * Mirrors parseAddCollect: the icon turns off only on success.
	 */
	private void parseCancelCollect(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					mIsCollect = false;
					setCollectDrawable();
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
/**
 * On success the shown count changes locally without a reload. For example, 5 becomes 6 and the
 * label reads the praise string plus " (6)".
 */
private void parseAddPraise(String result) {
		
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this, msg);
				} else {					
					mIsPraise = true;
					mPraiseNum ++;
					setPraiseDrawable();
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
/**
 * On success the count drops by one locally. The next detail reload replaces it with the server
 * value.
 */
private void parseCancelPraise(String result) {
		
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this, msg);
				} else {					
					mIsPraise = false;
					mPraiseNum --;
					setPraiseDrawable();
				}
			} catch (Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * setBounds is required because setCompoundDrawables draws with the drawable's current bounds.
	 * Without bounds the icon would not appear.
	 */
	private void setCollectDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsCollect ? R.drawable.collection_on
						: R.drawable.collection_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mCollectionTv.setCompoundDrawables(leftDrawable, null, null, null);
	}

	/**
	 * Also rewrites the label from mPraiseNum, so every change to the count must be followed by
	 * this call.
	 */
	private void setPraiseDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsPraise ? R.drawable.praise_on : R.drawable.praise_normal);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mPraiseTv.setCompoundDrawables(leftDrawable, null, null, null);
		mPraiseTv.setText(getResources().getString(R.string.praise) + " (" + mPraiseNum + ")");
	}

	private void setApplyDrawable() {
		Drawable leftDrawable = getResources().getDrawable(
				mIsApply ? R.drawable.apply_on : R.drawable.apply_off);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		mApplyTv.setCompoundDrawables(leftDrawable, null, null, null);
	}
	
	/**
	 * After a successful apply the icon turns on at once. The reload then refreshes the applicant
	 * list and resets mIsApply from the server's apply value.
	 */
	private void parseApplyInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parseApplyInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					mIsApply = true;
					setApplyDrawable();
					fetchDetailsInfo();
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * Mirrors parseApplyInfo. The apply icon turns off, then the reload refreshes the applicant
	 * list.
	 */
	private void parseCancelApplyInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(DivingActivityDetailsActivityCopy.this,
					R.string.network_error);
		} else {
			Log.i(TAG, "parseApplyInfo = " + result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingActivityDetailsActivityCopy.this,
							msg);
				} else {
					mIsApply = false;
					setApplyDrawable();
					fetchDetailsInfo();
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * Sends the apply request for the current activityId. The reply is handled by parseApplyInfo.
	 */
	public void applyActivity(String remark) {
		NetProxyManager.getInstance().toGetActivityApply(mainHandler,
				BaseApplication.getInstance().getmTokenId(), activityId, remark);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled input does nothing, and no comment is sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_INPUT_TEXT:
				// The input screen returns the typed text and the id it was started with. An empty
				// id means a new comment.
				String comment = data.getStringExtra("text");
				String id = data.getStringExtra("id");
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(DivingActivityDetailsActivityCopy.this);
				}
				// This dialog closes when the reload that follows a successful post arrives, or
				// earlier on a failed post.
				mWaitDialog.show();
				// A non-empty id is posted as the parent of the new comment, making it a reply.
				if (id != null && id.length() > 0) { // 回复
					NetProxyManager.getInstance().toGetActivityComments(mainHandler,
							BaseApplication.getInstance().getmTokenId(),
							activityId, id, comment);
				}else { //评论
					// A null parent makes this a top-level comment on the event.
					NetProxyManager.getInstance().toGetActivityComments(mainHandler,
							BaseApplication.getInstance().getmTokenId(),
							activityId, null, comment);
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
