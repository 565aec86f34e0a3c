// Stand-in for the chat demo's com.easemob.applib.controller.HXSDKHelper: chat identity, settings model and contacts.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HXSDKHelper {
	private static final HXSDKHelper instance = new HXSDKHelper();
	private HXSDKModel model;
	private String hxId;
	private String password;
	private Map<String, User> contactList = new ConcurrentHashMap<String, User>();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public synchronized boolean onInit(Context context) {
		// Only builds the settings model here; the demo helper's onInit also initialises the chat
		// SDK and its options.
		model = new DemoHXSDKModel(context.getApplicationContext());
		return true;
	}

	public HXSDKModel getModel() {
		return model;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList == null ? new ConcurrentHashMap<String, User>() : contactList;
	}

	/** 退出聊天登录，清空身份和好友 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		hxId = null;
		password = null;
		contactList = new ConcurrentHashMap<String, User>();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
