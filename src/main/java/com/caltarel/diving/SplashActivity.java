/*
 * Decides where the app goes after the splash screen. With a connected network and a saved
 * password it sends a login request whose reply comes back to mainHandler as MSG_LOGIN.
 * parseLoginInfo stores the token, icon and account id on the application, loginIm signs into the
 * chat server with that account id and the saved password, and delayJump opens MainTab no sooner
 * than two seconds after the request. Without a saved password it waits two seconds and opens the
 * guide on first run or LoginActivity otherwise; without a network, and on any failure, it opens
 * LoginActivity.
 */
package com.caltarel.diving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.caltarel.diving.bean.LoginUser;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.ui.LoginActivity;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity{

	private static final String TAG = "SplashActivity";
	
	/**
	 * Time the login request was sent; delayJump measures the minimum splash time from it, so it
	 * only has a value on the saved-password path.
	 */
	private long startTime;

	@SuppressLint("HandlerLeak")
	private Handler mainHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_LOGIN:
				String result = (String) msg.obj;
				parseLoginInfo(result);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		ConnectivityManager connManger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		connManger.getAllNetworkInfo();
		NetworkInfo active_info = connManger.getActiveNetworkInfo();
		// All three checks must pass; a null active network goes straight to the no-network
		// branch.
		if(active_info != null && active_info.isAvailable() && active_info.isConnected()){
			SharedPreferences mSharedPreferences = getSharedPreferences("caltarel_qianshui", Activity.MODE_PRIVATE);
			final boolean isFirst = mSharedPreferences.getBoolean("isFirst", true);
			String username = mSharedPreferences.getString("current_user_name", "");
			String password = mSharedPreferences.getString("user_password", "");
			// Only the password decides the branch, so an empty stored user name with a stored
			// password still triggers a login request.
			if(password != null && password.length() > 0){
				LoginUser user = new LoginUser(username,password);
				NetProxyManager.getInstance().toLogin(mainHandler, user);
				startTime = System.currentTimeMillis();
			}else{
				// isFirst defaults to true when the key is missing, so a fresh install sees
				// WelcomeOrGuide, which writes false once the user enters.
				mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent();
						if(!isFirst){
							intent.setClass(SplashActivity.this, LoginActivity.class);
						}else{
							intent.setClass(SplashActivity.this, WelcomeOrGuide.class);
						}
						startActivity(intent);
						finish();
					}
				}, 2000);
			}
		}else{
			ToastUtil.showLong(this, R.string.network_error );
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mainHandler != null){
			// Clearing every callback and message drops a pending two-second jump and any
			// undelivered login reply, so a destroyed splash does not start another screen.
			mainHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 解析登录信息
	 * @param result
	 */
	private void parseLoginInfo(String result){
		Intent intent = new Intent();
		// These two literal replies are treated as transport failures before any JSON parsing is
		// tried.
		if("Error 2".equals(result) || "Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error );
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// A malformed reply or a missing success, msg, obj, tokenId or accountId key lands in the
		// catch and falls back to LoginActivity.
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				JSONObject obj = json.getJSONObject("obj");
				String tokenId = obj.getString("tokenId");
				BaseApplication application = (BaseApplication) getApplication();
				if(obj.has("icon")){
					application.setIcon(obj.getString("icon"));
				}
				application.setmTokenId(tokenId);
				SharedPreferences mSharedPreferences = getSharedPreferences("caltarel_qianshui", Activity.MODE_PRIVATE);
				// The chat login uses the server's accountId as its user name together with the
				// saved app password, not the stored user name.
				String currentPassword = mSharedPreferences.getString("user_password", "");
				String accountid=obj.getString("accountId");
				application.setAccountId(accountid);
				Log.i("splashtest", "accountid="+accountid);
				loginIm(accountid, currentPassword);
			}
		}catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * 延时跳转
	 */
	public void delayJump() {
		final Intent intent = new Intent();
		// Elapsed time since the request: if the reply chain finished after 700 ms, the jump is
		// posted with 1300 ms left, so the splash shows for at least 2000 ms in total; at 2000 ms
		// or more it jumps at once.
		long time = System.currentTimeMillis() - startTime;
		if(time >= 2000){
			intent.setClass(this, MainTab.class);
			startActivity(intent);
			finish();
		}else{
			mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					intent.setClass(SplashActivity.this, MainTab.class);
					startActivity(intent);
					finish();
				}
			}, 2000 - time);
		}
	}
	

	/**
	 * On success records the credentials on the application, loads local groups and conversations,
	 * updates the nick and calls delayJump; a loading failure logs out and returns to
	 * LoginActivity, and any login error shows a toast and returns there too.
	 */
	public void loginIm(final String currentUsername, final String currentPassword) {

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

		    @Override
		    public void onSuccess() {

		        //设置当前用户
		        BaseApplication.getInstance().setUserName(currentUsername);
		        BaseApplication.getInstance().setPassword(currentPassword);
		        try {
		            // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
		            // ** manually load all local groups and
		            // conversations in case we are auto login
		            EMGroupManager.getInstance().loadAllGroups();
		            EMChatManager.getInstance().loadAllConversations();
		        } catch (Exception e) {
		            e.printStackTrace();
		            // 取好友或者群聊失败，不让进入主页面
		            SplashActivity.this.runOnUiThread(new Runnable() {

		                @Override
		                public void run() {
		                	BaseApplication.getInstance().logout(null);
		                    Toast.makeText(SplashActivity.this.getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
		                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		                    finish();
		                }
		            });
		            // Returning here keeps delayJump from running after the logout.
		            return;
		        }
		        // 更新当前用户的nickname
		        boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
		            		BaseApplication.currentUserNick.trim());
		        if (!updatenick) {
		            Log.e("LoginActivity", "update current user nick fail");
		        }
		        delayJump();
		    }

		    @Override
		    public void onProgress(int progress, String status) {

		    }

		    @Override
		    public void onError(int code, final String message) {
		        
		        SplashActivity.this.runOnUiThread(new Runnable() {

		            @Override
		            public void run() {
		            	// The SDK's error message is appended to the localized failure prefix.
		            	Toast.makeText(SplashActivity.this.getApplicationContext(), SplashActivity.this.getString(R.string.Login_failed) +message, Toast.LENGTH_SHORT).show();
		            	startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		            	finish();
		            }
		        });
		    }
		});
}
	
	/**
	 * Builds three placeholder contacts keyed by their user names, so repeated keys replace rather
	 * than duplicate map entries, then hands the map to the application and saves the same entries
	 * through UserDao.
	 */
	private void initializeContacts() {
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
        
        // 添加"Robot"
        User robotUser = new User();
        String strRobot = getResources().getString(R.string.robot_chat);
        robotUser.setUsername("item_robots");
        robotUser.setNick(strRobot);
        robotUser.setHeader("");
        userlist.put("item_robots", robotUser);

        // 存入内存
        BaseApplication.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(SplashActivity.this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }
	
}
