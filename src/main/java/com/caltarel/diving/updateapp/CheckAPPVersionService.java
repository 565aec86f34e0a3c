/*
 * Asks the server whether a newer build exists and acts on the reply. onStartCommand stores
 * isAutoCheck, checkVersion sends the request with mHandler as the reply target, and mHandler
 * passes the MSG_APP_INFO text to parseAPPInfo on the main thread. Network errors and server
 * failures show toasts, an available build opens UpdateAlertDialog with its file path, and no
 * update ends the service.
 */
package com.caltarel.diving.updateapp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.CustomUtils;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class CheckAPPVersionService extends Service{

	private final String TAG = CheckAPPVersionService.class.getSimpleName();
	private String newVersionName;
	private String downloadUrl;
	private boolean isAutoCheck;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Defaults to true when the extra is absent, so an unmarked start counts as automatic and
		// shows nothing when there is no update.
		isAutoCheck = intent.getBooleanExtra("is_auto_checke",true);
		checkVersion();
		// 进程被杀后不要让系统带着空 intent 重启本服务
		return START_NOT_STICKY;
	}

	private void checkVersion() {
		String tokenId = BaseApplication.getInstance().getmTokenId();
		// With no token no request is sent, so mHandler never receives a reply.
		if (tokenId !=null) {
			String versionName = CustomUtils.getVersionName(getApplicationContext());
			NetProxyManager.toGetAPPInfo(mHandler, tokenId, versionName);
		}
	}

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
			case MessageContants.MSG_APP_INFO:
				parseAPPInfo((String) msg.obj);
				break;
			}
		}			
	};
	
	private void parseAPPInfo(String result) {
		// Only these two exact strings count as network errors; any other text goes to the JSON
		// parser, and a parse failure is only logged.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try{
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this,msg);
				} else {
					JSONObject obj = json.getJSONObject("obj");
						boolean andriod_mark = obj.getBoolean("andriod_mark");
						boolean hasAPK = obj.has("android_filePath");
						// Both conditions are needed: a true flag without an android_filePath key
						// falls through to the no-update branch.
						if (andriod_mark && hasAPK) {
							downloadUrl = obj.getString("android_filePath");
							updateAlertDialog();
						}else {
							showToast();
							stopSelf();
						}
				}
			}catch (Exception e) {
				Log.e(TAG,"" + e.getMessage());
			}

		}
	}

	private void showToast() {
		if (!isAutoCheck) {
			ToastUtil.showLong(this, R.string.no_new_version);
		}
		stopSelf();
	}

	private void updateAlertDialog() {    		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UpdateAlertDialog.class);
		intent.putExtra("app_download_url",downloadUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();

	}
}
