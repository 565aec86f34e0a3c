/*
 * Holds app-wide session state in a single process-wide object. onCreate stores itself as the
 * static instance, sets up the image loader with default settings and starts the chat helper.
 * Login data is split between two places. The token, account id, icon, main tab and profile are
 * plain fields here. The chat user name, password and contact list are handed straight to the chat
 * helper singleton and read back from it.
 */
package com.caltarel.diving;

import android.app.Application;

import com.caltarel.diving.personinfo.PersonInfo;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * 应用入口：保存登录信息，初始化图片加载和聊天
 */
public class BaseApplication extends Application {

	/**
	 * Assigned only in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static BaseApplication instance;
	// 推送给聊天服务器的昵称
	public static String currentUserNick = "";
	// 第三方登录（游客）
	public boolean isThirdPart;
	// 最近一次定位：经度、纬度
	public double lang;
	public double lat;
	/**
	 * Held only in memory by this class; nothing here saves it.
	 */
	private String mTokenId;
	private String accountId;
	private String icon;
	private MainTab mMainTab;
	private PersonInfo mPersonInfo;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Has to run before any ImageManager.loadImage call, because those calls use this same
		// loader singleton.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		HXSDKHelper.getInstance().onInit(this);
	}

	public String getmTokenId() {
		return mTokenId;
	}

	public void setmTokenId(String mTokenId) {
		this.mTokenId = mTokenId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 聊天用户名（即 accountId）
	 */
	public String getUserName() {
		return HXSDKHelper.getInstance().getHXId();
	}

	public void setUserName(String userName) {
		HXSDKHelper.getInstance().setHXId(userName);
	}

	public void setPassword(String password) {
		HXSDKHelper.getInstance().setPassword(password);
	}

	public Map<String, User> getContactList() {
		return HXSDKHelper.getInstance().getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		HXSDKHelper.getInstance().setContactList(contactList);
	}

	/**
	 * 退出聊天服务器，callback 可为 null
	 */
	public void logout(EMCallBack callback) {
		HXSDKHelper.getInstance().logout(callback);
	}

	public MainTab getmMainTab() {
		return mMainTab;
	}

	public void setmMainTab(MainTab mMainTab) {
		this.mMainTab = mMainTab;
	}

	public PersonInfo getmPersonInfo() {
		return mPersonInfo;
	}

	public void setmPersonInfo(PersonInfo mPersonInfo) {
		this.mPersonInfo = mPersonInfo;
	}
}
