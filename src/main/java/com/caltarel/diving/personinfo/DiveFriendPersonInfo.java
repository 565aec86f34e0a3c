/*
 * Shows another account's profile and offers actions for it: view their certifications and dive
 * logs, clear the chat history, toggle message sound, and either open a chat or send a friend
 * request depending on whether the account is already a contact. onCreate reads the accountId
 * extra and initView wires the views, then initData requests the profile. The reply goes through
 * mHandler to parsePersonInfo, which fills the views and keeps the user name and nickname used as
 * the chat title. mIsPause and mReplyDropped link onPause, the handler and onResume, so a reply
 * that comes while the screen is paused is dropped and requested again on resume.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.DivingLogActivity;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class DiveFriendPersonInfo extends Activity implements View.OnClickListener {

	private final String TAG = DiveFriendPersonInfo.class.getSimpleName();

	private ImageView mBackBtn;
	private ImageView mUserAvater;// 用户头像
	private TextView mUserId;// 用户ID
	private TextView mUserName;// 用户姓名

	private TextView mGender;// 用户性别
	private TextView mAge;// 用户年龄
	private TextView mSignature;// 用户签名
	private TextView mDiveActhenticationRank;// 潜水认证等级
	private LinearLayout mDiveLog;// 潜水日志数量布局
	private TextView mDiveLogNum;// 潜水日志数量
	private ImageView mMsgNoDisturb;// 消息免打扰
	private String mAccountId; //账号id
	
	private BaseApplication application;
	private WaitDialog mWaitDialog;
    
	private String mUserNameStr;//用户姓名
	private String mUserIdStr;//用户id

	private TextView sendMsg;
	/**
	 * Mirrors the stored message-sound setting; it is read in initView and flipped by the toggle.
	 */
	private boolean mIsNotify=true;
	private ProgressDialog progressDialog;
	
	private EMChatOptions chatOptions;
	private DemoHXSDKModel model;
	private boolean mIsPause;
	/**
	 * Set when a profile reply is discarded while paused; onResume reads and clears it.
	 */
	private boolean mReplyDropped;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras with an accountId, because getExtras() is used
		// without a null check.
		mAccountId = getIntent().getExtras().getString("accountId");
		setContentView(R.layout.dive_friend_person_info);
		initView();	
	}

	private void initView() {
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mUserAvater = (ImageView) findViewById(R.id.person_avater);
		mUserId = (TextView) findViewById(R.id.user_id);
		mUserName = (TextView) findViewById(R.id.user_name);
		mGender = (TextView) findViewById(R.id.gender);
		mAge = (TextView) findViewById(R.id.age);
		mSignature = (TextView) findViewById(R.id.personal_signature);
		mDiveActhenticationRank = (TextView) findViewById(R.id.acthentication_rank);
		mDiveLog = (LinearLayout) findViewById(R.id.dive_log);
		mDiveLog.setOnClickListener(this);
		mDiveLogNum = (TextView) findViewById(R.id.dive_log_num);
		mMsgNoDisturb = (ImageView) findViewById(R.id.msg_no_disturb);
		mMsgNoDisturb.setOnClickListener(this);
		findViewById(R.id.dive_authentication).setOnClickListener(this);
		findViewById(R.id.clear_msg).setOnClickListener(this);
		sendMsg = (TextView) findViewById(R.id.send_msg);
		sendMsg.setOnClickListener(this);
		// The label is picked once here, while the click handler checks the contact list again at
		// click time.
		if (BaseApplication.getInstance().getContactList().containsKey(mAccountId)) {
			sendMsg.setText(R.string.send_msg);
		}else{
			sendMsg.setText(R.string.Add_friend);
		}
		application = (BaseApplication) getApplication();
		
		chatOptions = EMChatManager.getInstance().getChatOptions();
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		// This sound setting is global to chat, not per friend, so the toggle affects every
		// conversation.
		if(model.getSettingMsgSound()){
			mMsgNoDisturb.setImageResource(R.drawable.on_btn);
			mIsNotify = true;
		}else{
			mMsgNoDisturb.setImageResource(R.drawable.off_btn);
			mIsNotify = false;
		}
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mIsPause = false;
		if (mReplyDropped) {
			// The flag is cleared before the refetch, and mIsPause is already false, so the new
			// reply is handled rather than dropped.
			mReplyDropped = false;
			initData();
		}
	}
	private void initData() {
		// The wait dialog is made once and reused for any refetch from onResume.
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this,R.string.loading_data);
		}
		mWaitDialog.show();
		
		NetProxyManager.getInstance().toGetPersonalInfo(mHandler, application.getmTokenId(),mAccountId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.dive_authentication:
			intent.setClass(this,DiveAuthenticationList.class);
			// Passing a non-null account_id makes the certification list read-only, with no add
			// button.
			intent.putExtra("account_id", mAccountId);
			startActivity(intent);
			break;
		case R.id.dive_log:
			intent.putExtra("accountId", mAccountId);
			intent.setClass(this, DivingLogActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_msg:
			emptyHistory();
			break;
		case R.id.msg_no_disturb:
			//开启消息提醒
			if(mIsNotify){
				// Each toggle updates three things together: the icon, the live chat options and
				// the stored model setting, so the switch and the next initView stay consistent.
				mMsgNoDisturb.setImageResource(R.drawable.off_btn);
				mIsNotify =false;
				chatOptions.setNoticeBySound(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
			}else{
				mMsgNoDisturb.setImageResource(R.drawable.on_btn);
				mIsNotify =true;
				chatOptions.setNoticeBySound(true);
				EMChatManager.getInstance().setChatOptions(chatOptions);
				HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
			}
			
			break;
		case R.id.send_msg://发消息
			if (BaseApplication.getInstance().getContactList().containsKey(mAccountId)) {
				intent.setClass(this, ChatActivity.class);
				intent.putExtra("userId", mAccountId);
				// The nickname is preferred, with userName as fallback; both stay null if the
				// profile has not been parsed yet.
				if(mUserNameStr != null && mUserNameStr.length()>0){
					intent.putExtra("userNickname", mUserNameStr);
				}else{
					intent.putExtra("userNickname", mUserIdStr);
				}		
				startActivity(intent);
			}else{//添加好友
				addContact();
			}
			break;
		default:
			break;
		}
	}
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	/**
	 * 清空聊天记录
	 */
	private void emptyHistory() {
	    String st = getResources().getString(R.string.Whether_to_empty_all_chats);
	    // Opens the confirmation dialog activity; its RESULT_OK in onActivityResult means the user
	    // confirmed.
	    startActivityForResult(new Intent(this, AlertDialog.class).putExtra("titleIsCancel", true)
	            .putExtra("msg", st).putExtra("cancel", true), REQUEST_CODE_EMPTY_HISTORY);
	}

	//清空聊天记录
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) { // 清空聊天记录
	        switch (requestCode) {
	        case REQUEST_CODE_EMPTY_HISTORY:
	            // Only the local conversation with this account is cleared, and only after
	            // confirmation.
	            EMChatManager.getInstance().clearConversation(mAccountId);
	            break;
	        default:
	            break;
	        }
	    }
	}

	private void addContact() {
		// The progress dialog is made once and shown only if not already up, so repeated taps
		// don't show it twice.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			String stri = getResources().getString(
					R.string.Is_sending_a_request);
			progressDialog.setMessage(stri);
			progressDialog.setCanceledOnTouchOutside(false);

		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		// The contact request runs on a worker thread, and every dialog, toast and finish call is
		// posted back with runOnUiThread, because views may only be touched on the UI thread.
		new Thread(new Runnable() {
			public void run() {

				try {
					// demo写死了个reason，实际应该让用户手动填入
					String s = getResources().getString(R.string.Add_a_friend);
					EMContactManager.getInstance().addContact(mAccountId, s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
							
							// After a request is sent, the screen closes.
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(R.string.Request_add_buddy_failure);
							// On failure the screen stays open and the exception message is
							// appended to the failure text.
							Toast.makeText(getApplicationContext(),s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	private void parsePersonInfo(String result) {
		// The same two error strings as the network layer's failure replies are shown as a network
		// error toast.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					JSONObject obj = json.getJSONObject("obj");
					if (obj.has("icon")) {
						ImageManager.loadImage("http://www.app.example/"+obj.getString("icon"), mUserAvater);
					}
					if (obj.has("userName")) {
						mUserIdStr = obj.getString("userName");
						mUserId.setText(mUserIdStr);
					}
					if (obj.has("nickname")) {
						mUserNameStr = obj.getString("nickname");
						mUserName.setText(mUserNameStr);
					}
					if (obj.has("personality")) {
						mSignature.setText(obj.getString("personality"));
					}
					if (obj.has("sex")) {
						String sexId = obj.getString("sex");
						// "SX01" shows as male; any other sex value shows as female.
						mGender.setText("SX01".equals(sexId) ? R.string.male
								: R.string.female);
					}
					if (obj.has("birthday")) {
						// The raw birthday string passes through DateUtil.stringToStr before it is
						// shown in the age field.
						mAge.setText(DateUtil.stringToStr(obj
								.getString("birthday")));
					}
					if (obj.has("logNum")) {
						mDiveLogNum.setText(obj.getString("logNum"));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_PERSONAL_INFO:
				// mIsPause is true from onPause until onResume. A reply handled in that window is
				// dropped, and onResume requests the profile again.
				if(!mIsPause){
					// The wait dialog is dismissed only when a reply is handled, and after a
					// dropped reply the refetch in onResume shows it again.
					if(mWaitDialog != null){
						mWaitDialog.dismiss();
					}
					parsePersonInfo((String) msg.obj);
				}else{
					mReplyDropped = true;
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
		// Drops queued replies so none are handled on a paused screen; a dropped profile reply is
		// requested again in onResume.
		mReplyDropped |= mHandler.hasMessages(MessageContants.MSG_PERSONAL_INFO);
		// A null token removes every pending message and callback on this handler, not only
		// profile replies.
		mHandler.removeCallbacksAndMessages(null);
	}
}
