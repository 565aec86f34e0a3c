// Stand-in for the chat demo's settings model com.easemob.chatuidemo.DemoHXSDKModel, kept in SharedPreferences.
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.applib.model.HXSDKModel;

public class DemoHXSDKModel extends HXSDKModel {
	private static final String NOTIFICATION = "msg_notification";
	private static final String SOUND = "msg_sound";
	private final SharedPreferences prefs;

	public DemoHXSDKModel(Context context) {
		prefs = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
	}

	public boolean getSettingMsgNotification() {
		return prefs.getBoolean(NOTIFICATION, true);
	}

	@Override
	public void setSettingMsgNotification(boolean enabled) {
		prefs.edit().putBoolean(NOTIFICATION, enabled).commit();
	}

	public boolean getSettingMsgSound() {
		return prefs.getBoolean(SOUND, true);
	}

	@Override
	public void setSettingMsgSound(boolean enabled) {
		prefs.edit().putBoolean(SOUND, enabled).commit();
	}
}
