/*
 * Shows the signed-in user's profile page. On every resume it requests the personal-home data
 * through NetProxyManager with the application's token, and the Handler passes the reply to
 * parsePersonInfo, which fills in the avatar, user name, nickname, signature and dive-log count.
 * Clicks open other screens; when BaseApplication's isThirdPart flag is set, all of them except
 * download manager, settings and contact show the registration dialog instead. Logout runs in two
 * stages: application.logout with a callback, then on its success a server logout request whose
 * reply reaches parseExitLoginInfo through the same Handler. mIsPause, set in onPause alongside
 * clearing queued messages, keeps late profile replies from touching the UI.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.MainTab;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.ConnectionUs;
import com.caltarel.diving.ui.DivingLogActivity;
import com.caltarel.diving.ui.LoginActivity;
import com.caltarel.diving.ui.Settings;
import com.caltarel.diving.utils.ToastUtil;
import com.caltarel.diving.wxapi.WaringRegisterDialog;
import com.multithreaddownload.DownloadManageActivity;

import org.json.JSONObject;

public class PersonInfo extends Activity implements View.OnClickListener{
	private final String TAG = PersonInfo.class.getSimpleName();
	/**
	 * Holds "userName" from the last profile reply and is passed as "id" to QRcodeActivity, so it
	 * stays null until a reply containing userName has been parsed.
	 */
	private String mUserIdStr;
	
	private ImageView mBackBtn;
	private ImageView mUserAvater;
	private TextView mUserId;
	private TextView mUserName;
	private TextView mSignature;
	
	private View mDiveAuthentication;
	private View mCollection;//收藏
	private View mDiveLog;//潜水日志
	private View mOrderForm;//订单
	private View mDownloadMgr;
	private View mSetting;
	private View mConnectUs;
	private View mQRcodeLayout;
	
	private TextView mDiveLogNum;//日志条数
	private WaitDialog mWaitDialog;
	/**
	 * Registration prompt shown instead of opening a screen when isThirdPart is set.
	 */
	WaringRegisterDialog dialog;
	
	/**
	 * Replies from NetProxyManager arrive here with the response body as a String in msg.obj; the
	 * pause check applies only to profile replies, so a logout reply is handled even while paused.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_PERSONAL_HOME://个人主页数据
				if(!mIsPause){
					if(mWaitDialog != null){
						mWaitDialog.dismiss();
					}
					parsePersonInfo((String)msg.obj);
				}
				break;
			case MessageContants.MSG_LOGOUT://退出登录
				// mExitDialog is created in exit() before the logout request can be sent, so it
				// exists when this reply arrives.
				mExitDialog.dismiss();
				parseExitLoginInfo((String)msg.obj);
				break;
			default:
				break;
			}
		};
	};
	private BaseApplication application;
	private WaitDialog mExitDialog;
	private TextView exit_longin ;
	private SharedPreferences mSharedPreferences;
	/**
	 * True from onPause until the next onResume.
	 */
	private boolean mIsPause;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		initView();
	}
	
	private void initView(){
	    dialog = new WaringRegisterDialog(this);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mUserAvater = (ImageView) findViewById(R.id.person_avater);
		mUserAvater.setOnClickListener(this);
		
		findViewById(R.id.person_layout).setOnClickListener(this);
		
		mQRcodeLayout = findViewById(R.id.qrcode_layout);
		mQRcodeLayout.setOnClickListener(this);
		
		mUserId = (TextView) findViewById(R.id.user_id);
		
		mUserName = (TextView)findViewById(R.id.user_name);
		
		mSignature = (TextView)findViewById(R.id.signature);
		
		mDiveAuthentication = findViewById(R.id.dive_authentication);
		
		mDiveAuthentication.setOnClickListener(this);
		
		mCollection = findViewById(R.id.collection);//收藏
		
		mCollection.setOnClickListener(this);
		
		mDiveLog = findViewById(R.id.dive_log);//潜水日志
		
		mDiveLog.setOnClickListener(this);
		
		mDiveLogNum = (TextView)findViewById(R.id.dive_log_num);//日志条数

		mSetting = findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
		
		mConnectUs = findViewById(R.id.connect_us);
		mConnectUs.setOnClickListener(this);

		mOrderForm = findViewById(R.id.order_form);
		mOrderForm.setOnClickListener(this);
		
		mDownloadMgr = findViewById(R.id.download_manager);
		
		mDownloadMgr.setOnClickListener(this);
		
		application = (BaseApplication)getApplication();
		// Registers this instance so parseExitLoginInfo can finish it through
		// application.getmPersonInfo().
		application.setmPersonInfo(this);
		
		exit_longin = (TextView) findViewById(R.id.exit_longin);
		exit_longin.setOnClickListener(this);
		
		// The same preference file has its saved password removed on a successful logout.
		mSharedPreferences = getSharedPreferences("caltarel_qianshui", Activity.MODE_PRIVATE);
		
		// The loading dialog is shown once, in onCreate; the first profile reply handled while not
		// paused dismisses it, and later reloads on resume run without it.
		if(mWaitDialog == null){
			mWaitDialog = new WaitDialog(this,R.string.loading_data);
		}
		mWaitDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the request so that its reply is accepted by the Handler.
		mIsPause = false;
		initData();
	}
	
	private void initData(){
		// Runs on every resume, so the profile is reloaded each time the user comes back from
		// another screen.
		NetProxyManager.getInstance().toGetPersonalHome(mHandler,application.getmTokenId());
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One Intent is shared by all branches; only those that navigate give it a target class.
		Intent intent = new Intent();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.person_avater:
		case R.id.person_layout:
		    // Guest check: the dialog is shown and the method returns before any activity is
		    // started.
		    if(BaseApplication.getInstance().isThirdPart){
                dialog.show();
                return;
            }
			intent.setClass(this, PersonDetailInfo.class);
			startActivity(intent);
			break;
		case R.id.dive_authentication:
			  if(BaseApplication.getInstance().isThirdPart){
	                dialog.show();
	                return;
	            }
			intent.setClass(this, DiveAuthenticationList.class);
			startActivity(intent);
			break;
		case R.id.dive_log:
			  if(BaseApplication.getInstance().isThirdPart){
	                dialog.show();
	                return;
	            }
			// The dive log takes the account id from the application, not the user name held in
			// mUserIdStr.
			intent.putExtra("accountId", BaseApplication.getInstance().getAccountId());
			intent.setClass(this, DivingLogActivity.class);
			startActivity(intent);
			break;
		case R.id.collection:
			  if(BaseApplication.getInstance().isThirdPart){
	                dialog.show();
	                return;
	            }
			intent.setClass(this, PersonCollection.class);
			startActivity(intent);
			break;
		case R.id.order_form:
			  if(BaseApplication.getInstance().isThirdPart){
	                dialog.show();
	                return;
	            }
			intent.setClass(this, BillActivity.class);
			startActivity(intent);
			break;
		case R.id.qrcode_layout:
			if(BaseApplication.getInstance().isThirdPart){
                dialog.show();
                return;
            }
			// If no profile reply has set mUserIdStr yet, null is sent and QRcodeActivity shows no
			// code.
			intent.putExtra("id", mUserIdStr);
			intent.setClass(this, QRcodeActivity.class);
			startActivity(intent);
			break;
		case R.id.download_manager:
			intent.setClass(this, DownloadManageActivity.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent.setClass(this, Settings.class);
			startActivity(intent);
			break;
		case R.id.connect_us:
			intent.setClass(this, ConnectionUs.class);
			startActivity(intent);
			break;
		case R.id.exit_longin:
			exit();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The wait dialog is created on first use and reused afterwards; the server logout request is
	 * sent only after application.logout reports success.
	 */
	private void exit(){
		if(mExitDialog == null){
			mExitDialog = new WaitDialog(this, R.string.logining_out);
		}
		mExitDialog.show();
		application.logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				//调用logout 接口
				NetProxyManager.getInstance().toLogout(mHandler,application.getmTokenId());
			}
			@Override
			public void onProgress(int progress, String status) {
			}
			@Override
			public void onError(int code, final String message) {
				// On failure the server logout and the password removal are skipped; the user is
				// still sent to LoginActivity.
				mExitDialog.dismiss();
				ToastUtil.showShort(PersonInfo.this, message);
				startActivity(new Intent().setClass(PersonInfo.this, LoginActivity.class));
				finish();
			}
			
		});
	}
	
	/**
	 * Network-error strings and parse failures leave the user on this page; both a failed and a
	 * successful reply go on to LoginActivity.
	 */
	private void parseExitLoginInfo(String result) {
		if("Error 2".equals(result)||"Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}else{
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				// A failed reply opens LoginActivity without removing the password or finishing
				// MainTab.
				if (!success) {
					String msg = json.getString("msg");
					startActivity(new Intent().setClass(this, LoginActivity.class));
					finish();
				} else {
					// 销毁提示个人信息和主界面
					PersonInfo getmPersonInfo = application.getmPersonInfo();
					if(getmPersonInfo != null){
						getmPersonInfo.finish();
					}
					MainTab getmMainTab = application.getmMainTab();
					if(getmMainTab != null){
						getmMainTab.finish();
					}
					SharedPreferences.Editor edit = mSharedPreferences.edit();
					// Only the saved password is removed; other values in "caltarel_qianshui" are
					// kept.
					edit.remove("user_password");
					// commit writes synchronously, so the password is gone before LoginActivity
					// starts.
					edit.commit();
					
					startActivity(new Intent().setClass(this, LoginActivity.class));
					finish();
				}
			} catch (Exception ex) {
				// A body without "success" or not in JSON form ends here; the wait dialog has
				// already been dismissed.
				Log.i(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * Each field is updated only when its key is present, so a missing key keeps the view's
	 * previous text.
	 */
	private void parsePersonInfo(String result) {
		if("Error 2".equals(result)||"Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
		}else{
			try {
				JSONObject json =  new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}else {
					JSONObject obj = json.getJSONObject("obj");
					if(obj.has("icon")){
						// For isThirdPart accounts the icon value is used as a complete URL;
						// otherwise it is treated as a path appended to the app server base.
						if (BaseApplication.getInstance().isThirdPart) {
							ImageManager.loadImage(obj.getString("icon"), mUserAvater);
						} else {
							ImageManager.loadImage("http://app-server.example/"+obj.getString("icon"), mUserAvater);
						}
					}
					if(obj.has("userName")){
						mUserIdStr = obj.getString("userName");
						mUserId.setText(mUserIdStr);
					}
					
					// For guests a placeholder string overrides the displayed user name, while
					// mUserIdStr still keeps the userName value.
					if(BaseApplication.getInstance().isThirdPart){
					    mUserId.setText(getString(R.string.youke));
					}
					
					if(obj.has("nickname")){
						mUserName.setText(obj.getString("nickname"));
					}

					if(obj.has("personality")){
						mSignature.setText(obj.getString("personality"));
					}

					if(obj.has("logNum")){
						// getString converts a numeric value to text, so a logNum of 12 is shown
						// as "12".
						mDiveLogNum.setText(obj.getString("logNum"));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mIsPause = true;
		// Removes queued replies so none are processed after pausing; together with mIsPause this
		// stops late profile replies from updating a hidden page.
		mHandler.removeCallbacksAndMessages(null);
	}

}
