/*
 * Provides a screen of test buttons that sends the account and collection requests of
 * NetProxyManager. onClick_Event sends the request chosen by the pressed view's id, and each reply
 * returns to mainHandler, which picks a parser by msg.what. The login reply supplies the token
 * that every other button except login needs; without it those buttons only show a toast. The
 * parsers check the reply for the two error strings, then read the success flag, logging or
 * toasting the result and showing the server's msg on failure. uploadReceiver logs upload events
 * while the activity is resumed.
 */
package com.caltarel.diving.ui.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.caltarel.diving.R;
import com.caltarel.diving.bean.LoginUser;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.net.upload.AbstractUploadServiceReceiver;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class TestApiActivity extends Activity {
	/**
	 * Log tag shared by every parser and the upload receiver.
	 */
	private final String TAG = "buddytest";
	/**
	 * Token id from the last successful login. It starts empty, so the null-or-empty check in
	 * onClick_Event blocks each request that needs it until a login reply sets it.
	 */
	private String token = "";
	/**
	 * Created during activity construction, so replies are handled on that thread. Each message
	 * carries the raw response string in msg.obj, which is cast before parsing.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_LOGIN:
				// Only the login reply changes state here, by setting token; every other parser
				// just logs, toasts or reads values.
				parseLoginInfo((String) msg.obj);
				break;

			case MessageContants.MSG_UPDATE_PASS:
				parseUpdatePassInfo((String) msg.obj);
				break;

			case MessageContants.MSG_PERSONAL_HOME:
				parsePersonalHomeInfo((String) msg.obj);
				break;

			case MessageContants.MSG_PERSONAL_INFO:
				parsePersonalInfo((String) msg.obj);
				break;

			case MessageContants.MSG_UPDATE_PERSONAL_INFO:
				parseUpdatePersonalInfo((String) msg.obj);
				break;

			case MessageContants.MSG_CERTIFICATE_INFO:
				parseCertifacateInfo((String) msg.obj);
				break;

			case MessageContants.MSG_COLLECT_HOME_INFO:
				parseCollectInfo((String) msg.obj);
				break;

			case MessageContants.MSG_COLLECT_TRVALL_LIST:
				parseTravllCollectInfo((String) msg.obj);
				break;
			case MessageContants.MSG_COLLECT_ADDRESS_LIST:
				parseAddressCollectInfo((String) msg.obj);
				break;
			case MessageContants.MSG_COLLECT_EQUIP_LIST:
				parseEquipCollectInfo((String) msg.obj);
				break;

			case MessageContants.MSG_LOG_LIST:
				parseLogInfo((String) msg.obj);
				break;

			case MessageContants.MSG_LOGOUT:
				parseLogOutInfo((String) msg.obj);
				break;

			case MessageContants.MSG_HOME_PAGE:
				parseHomePageInfo((String) msg.obj);
				break;

			// Message types without a case here are ignored.
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
	}

	/**
	 * Dispatches on the clicked view's id, and ids with no case do nothing. Each case sends at
	 * most one request per tap.
	 */
	public void onClick_Event(View view) {
		switch (view.getId()) {
		case R.id.btn_logout: {
			// Every token-gated button repeats this check; an empty token, as before the first
			// successful login, shows the toast and sends nothing.
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toLogout(mainHandler, token);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_login: {
			// Logs in with fixed test credentials; parseLoginInfo takes the token from the reply.
			LoginUser user = new LoginUser();
			user.setName("18700000000");
			user.setPass("123456");
			NetProxyManager.getInstance().toLogin(mainHandler, user);
			break;
		}
		case R.id.btn_update_pass: {
			if (null != token && !"".equals(token)) {
				LoginUser user = new LoginUser();
				// The same value is set as the current password on user and passed as the new one.
				user.setTokenId(token);
				user.setPass("123456");
				String newpass = "123456";
				NetProxyManager.getInstance().toUpdatePassword(mainHandler,
						user, newpass);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_personal_home: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetPersonalHome(mainHandler,
						token);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_personal_info: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetPersonalInfo(mainHandler,
						token, null);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_update_personal_info: {
			if (null != token && !"".equals(token)) {
				// Passes null for three arguments and fixed text for the last two.
				NetProxyManager.getInstance().toUpdatePersonalInfo(
						mainHandler, token, null, null, null, "上海",
						"This is a test");
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_update_header_info: {
			if (null != token && !"".equals(token)) {
				// The header upload does not report to mainHandler.
				NetProxyManager.getInstance().toUploadHeader(this, token,
						"/sdcard/testheader.png");
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_get_certificate_info: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetCertificateInfo(
						mainHandler, token, null);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_collect_home_info: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetCollectHome(mainHandler,
						token);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_collect_travll_info: {
			if (null != token && !"".equals(token)) {
				// The travel, address, equipment and log list buttons all send the same 1 and 10
				// pair.
				NetProxyManager.getInstance().toGetTravllCollectlist(
						mainHandler, token, 1, 10);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_collect_address_info: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetAddressCollectlist(
						mainHandler, token, 1, 10);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_collect_equip_info: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetEquipCollectlist(mainHandler,
						token, 1, 10);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_log_info: {
			if (null != token && !"".equals(token)) {
				// Adds a fixed type code and a null after the same 1 and 10 pair.
				NetProxyManager.getInstance().toGetLogCollectlist(mainHandler,
						token, 1, 10, "LT01", null);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		case R.id.btn_homepage: {
			if (null != token && !"".equals(token)) {
				NetProxyManager.getInstance().toGetHomePage(mainHandler, token);
			} else {
				ToastUtil.showLong(this, "pls login to get tokenid firstly.");
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Stores the token only on a successful reply; a failure reply or parse error keeps the
	 * earlier token, and other buttons go on using it.
	 */
	private void parseLoginInfo(String result) {
		// Either error string means the request failed; only a network-error toast is shown and
		// the token is untouched.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				Log.i(TAG, result);
				JSONObject obj = json.getJSONObject("obj");
				// A missing obj or tokenId throws, and the catch below logs it, leaving token
				// unchanged.
				token = obj.getString("tokenId");
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Follows the same order as parseLoginInfo: error strings first, then the success flag. It
	 * logs the reply on success and toasts msg on failure.
	 */
	private void parseUpdatePassInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				Log.i(TAG, result);
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parsePersonalHomeInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		// Logs the reply once the error strings are ruled out, whatever its success flag.
		Log.i(TAG, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parsePersonalInfo(String result) {
		// Logs the reply before the error-string check, so the error strings are logged here too.
		Log.i(TAG, result);
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				// Reading any of these keys throws if it is missing, which ends parsing in the
				// catch.
				JSONObject obj = json.getJSONObject("obj");
				String id = obj.getString("id");
				String logNum = obj.getString("logNum");
				String passWord = obj.getString("password");
				String userName = obj.getString("userName");
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseUpdatePersonalInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseUpdatePersonalInfo = " + result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseCertifacateInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseUpdatePersonalInfo = " + result);
		// Shows the whole raw reply as a long toast as well as logging it, as do the collection,
		// log, logout and home-page parsers.
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseCollectInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseCollectInfo = " + result);
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				// The four counts are read as strings; a missing key throws and is only logged.
				JSONObject obj = json.getJSONObject("obj");
				String activityNum = obj.getString("activity_number");
				String addressNum = obj.getString("address_number");
				String equipNum = obj.getString("equip_number");
				String travelNum = obj.getString("travel_number");
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseTravllCollectInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseTravllCollectInfo = " + result);
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject obj = json.getJSONObject("obj");
				// getInt throws if total is missing or not numeric, and the catch only logs it.
				int total = obj.getInt("total");
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseAddressCollectInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseAddressCollectInfo = " + result);
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseEquipCollectInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseEquipCollectInfo = " + result);
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseLogInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseLogInfo = " + result);
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseLogOutInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseLogOutInfo = " + result);
		// After a logout reply only logging and toasts happen; token keeps its value, so the gated
		// buttons stay enabled.
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void parseHomePageInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}

		Log.i(TAG, "parseHomePageInfo = " + result);
		ToastUtil.showLong(this, result);
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
			} else {
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Logs each upload event keyed by its upload id: progress values, errors with their stack
	 * trace, and completion with the server's response code and message.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(String uploadId, int progress) {
			Log.i(TAG,
					"The progress of the upload with ID " + uploadId + " is: "
							+ progress);
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			String message = "Error in upload with ID: " + uploadId + ". "
					+ exception.getLocalizedMessage();
			// Passing the exception to Log.e records its stack trace along with the message.
			Log.e(TAG, message, exception);
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode,
				String serverResponseMessage) {
			String message = "Upload with ID " + uploadId
					+ " is completed: " + serverResponseCode + ", "
					+ serverResponseMessage;
			Log.i(TAG, message);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the receiver attached only
		// while the activity is in the foreground. Each register must be matched by an unregister.
		uploadReceiver.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		uploadReceiver.unregister(this);
	}
}
