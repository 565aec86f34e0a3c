/*
 * Lists the comments of one diving log, ordered by thread, and lets the user post a new comment or
 * reply to someone else's. onCreate reads the log id and calls initData, which requests the log
 * details. parseDivingLogInfo turns their comment array into a flat list in which replies follow
 * their parent comments. Posting a comment, or a reply text returned from DivingInputTextActivity,
 * sends a request whose reply goes to parseCommentInfo. On success that method calls initData
 * again, so the list is always rebuilt from the server rather than edited locally.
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
import android.widget.EditText;
import android.widget.ListView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.DivingCommentAdapter;
import com.caltarel.diving.bean.DivingCommentBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogDetailCommentActivity extends Activity {
	/**
	 * The request code used to start DivingInputTextActivity and to recognise its result.
	 */
	private final int REQ_INPUT_TEXT = 100;
	private static final String TAG = LogDetailCommentActivity.class
			.getSimpleName();
	private String mId;
	private EditText content;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place before
	 * notifyDataSetChanged.
	 */
	private ArrayList<DivingCommentBean> mCommentList = new ArrayList<DivingCommentBean>();
	private View btn_ok;
	private DivingCommentAdapter commentAdapter;
	private ListView list_comments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The log id is sent with every detail and comment request.
		mId = bundle.getString("id");
		setContentView(R.layout.log_detail_comment_layout);
		initView();
		initData(); // 获取评论数据
	}

	/**
	 * 初始化view
	 * 
	 * */
	private void initView() {
		content = (EditText) findViewById(R.id.content);
		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new top-level comment is sent with a null parent id; the text is not checked
				// for being empty.
				String comment = content.getText().toString();
				// initData in onCreate has already created the dialog, so it is normally reused
				// here with its loading text.
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(LogDetailCommentActivity.this);
				}
				mWaitDialog.show();
				NetProxyManager
						.getInstance()
						.toGetDivingLogComments(
								mHandler,
								BaseApplication.getInstance().getmTokenId(),
								mId,
								null,
								comment);
			}
		});

		commentAdapter = new DivingCommentAdapter(mCommentList,
				LogDetailCommentActivity.this);
		list_comments = (ListView) findViewById(R.id.list_comments);
		list_comments.setAdapter(commentAdapter);
		list_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Comment positions map straight to mCommentList, since a plain ListView is used
				// here.
				DivingCommentBean commentBean = mCommentList.get(position);
				DivingCommentBean.CommentUser commentUser = commentBean.getCommentUser();
				String userId = commentUser.getId();
				// Replies are offered only for comments with a known author other than the current
				// account.
				if (userId != null && userId.length() > 0
						&& !userId.equals(BaseApplication.getInstance()
								.getAccountId())) {
					Intent intent = new Intent(LogDetailCommentActivity.this,
							DivingInputTextActivity.class);
					intent.putExtra("name", commentUser.getNickname());

					// The tapped comment's own id is passed and later returned in the result,
					// where it becomes the reply's parent id.
					intent.putExtra("id", commentBean.getCommentId());
					startActivityForResult(intent, REQ_INPUT_TEXT);
				}
			}

		});
	}

	private WaitDialog mWaitDialog;

	/**
	 * Parses the log-detail reply and rebuilds mCommentList with every top-level comment followed
	 * by its replies, depth first.
	 */
	private void parseDivingLogInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (success) {
					Log.i(TAG, "parseCommentInfo111 = "+result);
					JSONObject obj = json.getJSONObject("obj");
					JSONArray commentlist = obj.getJSONArray("commentList");
					ArrayList<DivingCommentBean> mCommentListTmp = new ArrayList<DivingCommentBean>();
					HashMap<String, ArrayList<DivingCommentBean>> replyUserList = new HashMap<String, ArrayList<DivingCommentBean>>();
					for (int i = 0; i < commentlist.length(); i++) {
						JSONObject divecoment = (JSONObject) commentlist
								.get(i);
						String diveLogId = divecoment.getString("logId");
						String diveaddtime = divecoment.getString("addtime");
						String divecomment = divecoment.getString("comment");
						String id = divecoment.getString("id");
						// A missing or blank pid marks a top-level comment; otherwise it is the id
						// of the comment being answered.
						String pid = null;
						if (divecoment.has("pid")) {
							pid = divecoment.getString("pid");
						}

						DivingCommentBean commentBean = new DivingCommentBean();
						JSONObject commentUser = divecoment
								.getJSONObject("commentUser");
						String diveuserid = commentUser.getString("id");
						// The display name is the nickname, else the user name, else empty.
						String divenickname = "";
						if (commentUser.has("nickname")) {
							divenickname = commentUser.getString("nickname");
						} else if (commentUser.has("userName"))
							divenickname = commentUser.getString("userName");

						// The bean's id is the log id, while commentId is the comment's own id,
						// which replies use as their key.
						commentBean.setId(diveLogId);
						commentBean.setAddtime(diveaddtime);
						commentBean.setComment(divecomment);
						commentBean.setCommentId(id);
						commentBean.setPid(pid);
						commentBean.getCommentUser().setAddtime(diveaddtime);
						commentBean.getCommentUser().setId(diveuserid);
						commentBean.getCommentUser().setNickname(divenickname);
						// The icon value is a relative path, so a fixed host is prefixed to make a
						// full address.
						if (commentUser.has("icon")) {
							commentBean
									.getCommentUser()
									.setHeaderIcon(
											"http://www.app-host.example/"
													+ commentUser
															.getString("icon"));
						}

						// 回复按父评论 id 分组，其余为顶层评论
						if (pid == null || pid.trim().length() <= 0) {
							mCommentListTmp.add(commentBean);
						} else {
							ArrayList<DivingCommentBean> list = replyUserList
									.get(pid);
							if (list == null) {
								list = new ArrayList<DivingCommentBean>();
								replyUserList.put(pid, list);
							}
							list.add(commentBean);

						}

					}
					
					// The list is emptied only after the whole array parses, so a parse failure
					// leaves the old comments on screen.
					mCommentList.clear();
					for (int i = 0; i < mCommentListTmp.size(); i++) {
						DivingCommentBean activityCommentBean = mCommentListTmp
								.get(i);
						mCommentList.add(activityCommentBean);

						// Each top-level comment is added before its replies, so threads appear in
						// order under it.
						replyComment(replyUserList, activityCommentBean);
					}
					commentAdapter.notifyDataSetChanged();
					Log.i(TAG, "parseCommentInfo2222 = "+mCommentList.size());
				} else {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Appends the replies to a comment, and each reply's own replies after it. For example, A has
	 * id 1, B has pid 1 and C has pid 2: the list becomes A, B, C, where B gets A's nickname as
	 * its parent name and C gets B's. Replies whose parent is never reached this way are not
	 * added.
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
			return;
		}
	}

	// 解析返回结果
	private void parseCommentInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			Log.i(TAG, "parseCommentInfo = "+result);
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					// A successful post reloads the full log details, so the new comment appears
					// in its thread position.
					initData(); // 获取评论数据
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	private void initData() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this, R.string.loading_data);
		}
		mWaitDialog.show();
		NetProxyManager.getInstance().toLogDetails(mHandler,
				BaseApplication.getInstance().getmTokenId(), mId);
	}

	/**
	 * Runs on the main thread that built the activity; message types other than these two are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_LOG_DETAILS: {
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				parseDivingLogInfo((String) msg.obj);
			}
				break;
			case MessageContants.MSG_COMMENT: {
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				// 解析评论返回结果
				parseCommentInfo((String) msg.obj);
				// The input box is cleared after any comment reply, whether or not the post
				// succeeded.
				content.setText("");
			}
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the reply screen is handled; its "id" is the parent comment
		// id and "text" is the reply.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_INPUT_TEXT) {
				String comment = data.getStringExtra("text");
				String id = data.getStringExtra("id");
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(this);
				}
				mWaitDialog.show();
				NetProxyManager
						.getInstance()
						.toGetDivingLogComments(
								mHandler,
								BaseApplication.getInstance().getmTokenId(),
								mId,
								id,
								comment);
			}
		}
	}
}
