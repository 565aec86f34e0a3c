/*
 * Signs the user in with a name and password or through a third-party platform, and offers dialogs
 * to register and to have a password sent by email. Every server request replies through mHandler,
 * which passes login replies to parseLoginInfo and register or password replies through
 * parseResult to a toast. A successful login stores the token, icon and account id in
 * BaseApplication. A password login also saves the name and password in preferences and logs in to
 * the chat server before MainTab opens, while a third-party login opens MainTab directly. One wait
 * dialog covers each request.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.MainTab;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.LoginUser;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import org.json.JSONObject;

/**
 * 登录：用户名密码登录、注册、找回密码和第三方登录
 */
public class LoginActivity extends Activity implements View.OnClickListener, PlatformActionListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mUserNameEt;
	private EditText mPasswordEt;
	/**
	 * Holds the last user name, filled in by onCreate, and the password that parseLoginInfo writes
	 * or removes.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Replaced on every showWait call, which first dismisses the previous dialog.
	 */
	private WaitDialog mWaitDialog;
	/**
	 * Trimmed values from the login click; parseLoginInfo saves them when the reply arrives and
	 * uses the password for the chat login.
	 */
	private String mUserName;
	private String mPassword;
	// 本次是否第三方登录
	private boolean mIsThirdPart;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_LOGIN:
				// The wait dialog stays up here because a password login goes on to the chat
				// login; parseLoginInfo or toMainTab dismisses it.
				parseLoginInfo((String) msg.obj);
				break;
			case MessageContants.MSG_REGISTER:
				// Dismissed before parsing, so the dialog is gone even when parseResult shows an
				// error toast.
				dismissWait();
				if (parseResult((String) msg.obj)) {
					ToastUtil.showShort(LoginActivity.this, R.string.register_success);
				}
				break;
			case MessageContants.MSG_GET_PASS:
				dismissWait();
				if (parseResult((String) msg.obj)) {
					ToastUtil.showShort(LoginActivity.this, R.string.password_sent);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mSharedPreferences = getSharedPreferences("caltarel_qianshui", Activity.MODE_PRIVATE);
		mUserNameEt = (EditText) findViewById(R.id.user_name);
		mPasswordEt = (EditText) findViewById(R.id.password);
		// Fills in the name saved by the last password login.
		mUserNameEt.setText(mSharedPreferences.getString("current_user_name", ""));
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_wechat).setOnClickListener(this);
		findViewById(R.id.login_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			mUserName = mUserNameEt.getText().toString().trim();
			mPassword = mPasswordEt.getText().toString().trim();
			// Both fields are checked after trimming, so input made only of spaces counts as
			// empty.
			if (mUserName.length() == 0) {
				ToastUtil.showShort(this, R.string.user_name_null);
			} else if (mPassword.length() == 0) {
				ToastUtil.showShort(this, R.string.password_null);
			} else {
				// Set before the request so that parseLoginInfo knows which path the reply belongs
				// to; onComplete sets it to true for the third-party path.
				mIsThirdPart = false;
				showWait(R.string.logining);
				NetProxyManager.getInstance().toLogin(mHandler, new LoginUser(mUserName, mPassword));
			}
			break;
		case R.id.register:
			showRegister();
			break;
		case R.id.forget_password:
			showGetPassword();
			break;
		case R.id.login_qq:
			thirdLogin("QQ");
			break;
		case R.id.login_wechat:
			thirdLogin("Wechat");
			break;
		case R.id.login_weibo:
			thirdLogin("SinaWeibo");
			break;
		}
	}

	/**
	 * 注册：用户名、昵称、密码、邮箱必填，推荐人选填
	 */
	private void showRegister() {
		final View view = getLayoutInflater().inflate(R.layout.login_register, null);
		// The positive button gets a null listener here and its real one below, because getButton
		// returns the button only after show().
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.register_text).setView(view)
				.setPositiveButton(R.string.register_text, null).setNegativeButton(R.string.cancel, null).show();
		// 信息不全时不关闭对话框
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = textOf(view, R.id.reg_user_name);
				String nickname = textOf(view, R.id.reg_nickname);
				String pass = textOf(view, R.id.reg_password);
				String email = textOf(view, R.id.reg_email);
				String recommend = textOf(view, R.id.reg_recommend);
				// Only the referral field may be empty, and it is then sent as null.
				if (name.length() == 0 || nickname.length() == 0 || pass.length() == 0 || email.length() == 0) {
					ToastUtil.showShort(LoginActivity.this, R.string.register_info_null);
					return;
				}
				dialog.dismiss();
				// Copying the name and password into the login fields lets the user sign in with
				// one tap after registering; registering does not log the user in.
				mUserNameEt.setText(name);
				mPasswordEt.setText(pass);
				showWait(R.string.uploading_data);
				NetProxyManager.getInstance().registerUser(mHandler, new LoginUser(name, nickname, pass, email,
						recommend.length() > 0 ? recommend : null, null));
			}
		});
	}

	/**
	 * 找回密码：服务器把密码发到注册邮箱
	 */
	private void showGetPassword() {
		final EditText emailEt = new EditText(this);
		emailEt.setHint(R.string.login_email_hint);
		emailEt.setSingleLine(true);
		new AlertDialog.Builder(this).setTitle(R.string.forget_password).setView(emailEt)
				.setPositiveButton(R.string.login_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = emailEt.getText().toString().trim();
						// The dialog closes on this click whatever was typed, so an empty email
						// leaves only the toast.
						if (email.length() == 0) {
							ToastUtil.showShort(LoginActivity.this, R.string.email_null);
							return;
						}
						showWait(R.string.loading_data);
						NetProxyManager.getInstance().toGetPassword(mHandler, email);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private String textOf(View parent, int id) {
		// Every id passed in must belong to an EditText inside the given layout.
		return ((EditText) parent.findViewById(id)).getText().toString().trim();
	}

	private void thirdLogin(String platformName) {
		// The platform name string chooses the service that authorizes the user, and the result
		// comes back to this activity's onComplete, onError or onCancel.
		Platform platform = new Platform(this, platformName);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The platform's stored user id, name and icon, plus the platform name, are sent to the
		// server in place of a password.
		PlatformDb db = platform.getDb();
		mIsThirdPart = true;
		showWait(R.string.logining);
		NetProxyManager.getInstance().third_Login(mHandler, db.getUserId(), db.getUserName(), db.getUserIcon(),
				platform.getName());
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The toast is posted through runOnUiThread so it shows on the UI thread whichever thread
		// delivers this callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showShort(LoginActivity.this, R.string.authorize_failed);
			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	/**
	 * 解析返回结果，成功返回true，失败时提示
	 */
	private boolean parseResult(String result) {
		// Error strings give the long network toast; a reply with success false shows the server's
		// msg; text that cannot be parsed reaches the catch and also shows the network toast.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return false;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				return true;
			}
			ToastUtil.showShort(this, json.getString("msg"));
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			ToastUtil.showLong(this, R.string.network_error);
		}
		return false;
	}

	/**
	 * 解析登录信息，与启动页自动登录后做的相同
	 */
	private void parseLoginInfo(String result) {
		if (!parseResult(result)) {
			dismissWait();
			return;
		}
		try {
			// The reply is parsed again because parseResult returns only a flag; a missing tokenId
			// or accountId lands in the catch, which only dismisses the dialog.
			JSONObject obj = new JSONObject(result).getJSONObject("obj");
			BaseApplication application = BaseApplication.getInstance();
			application.setmTokenId(obj.getString("tokenId"));
			if (obj.has("icon")) {
				application.setIcon(obj.getString("icon"));
			}
			String accountId = obj.getString("accountId");
			application.setAccountId(accountId);
			// Records the login path in the application object for other screens to read.
			application.isThirdPart = mIsThirdPart;
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			if (mIsThirdPart) {
				// 第三方登录不保存密码，下次启动不自动登录
				editor.remove("user_password");
				editor.commit();
				toMainTab();
			} else {
				// These are the values captured at the login click, not values read from the
				// reply.
				editor.putString("current_user_name", mUserName);
				editor.putString("user_password", mPassword);
				editor.commit();
				// The account id from the reply, not the typed user name, becomes the chat login
				// name, paired with the typed password.
				loginIm(accountId, mPassword);
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			dismissWait();
		}
	}

	private void loginIm(final String currentUsername, final String currentPassword) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The chat credentials are stored only after the chat server accepts them.
				BaseApplication.getInstance().setUserName(currentUsername);
				BaseApplication.getInstance().setPassword(currentPassword);
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissWait();
							// BaseApplication.logout runs before the failure toast, and this
							// screen stays open so the user can try again.
							BaseApplication.getInstance().logout(null);
							ToastUtil.showShort(LoginActivity.this, R.string.login_failure_failed);
						}
					});
					return;
				}
				// A failed nickname update is only logged and does not stop the move to MainTab.
				if (!EMChatManager.getInstance().updateCurrentUserNick(BaseApplication.currentUserNick.trim())) {
					Log.e(TAG, "update current user nick fail");
				}
				// Both the navigation and the error toast below go through runOnUiThread because
				// they touch the UI from the chat callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toMainTab();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWait();
						// The chat server's message is appended to the localized failure text.
						ToastUtil.showShort(LoginActivity.this, getString(R.string.Login_failed) + message);
					}
				});
			}
		});
	}

	private void toMainTab() {
		dismissWait();
		// finish() removes the login screen, so pressing back in MainTab does not return here.
		startActivity(new Intent(this, MainTab.class));
		finish();
	}

	private void showWait(int msgId) {
		// Dismissing first keeps at most one wait dialog on screen when requests follow each
		// other.
		dismissWait();
		mWaitDialog = new WaitDialog(this, msgId);
		mWaitDialog.show();
	}

	private void dismissWait() {
		// Does nothing when no dialog exists or it is already hidden, so every path may call it.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}
}
