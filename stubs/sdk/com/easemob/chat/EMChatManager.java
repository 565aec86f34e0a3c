// Stand-in for the chat SDK's com.easemob.chat.EMChatManager: login, options and local conversations.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private EMChatOptions chatOptions = new EMChatOptions();
	// 每个会话的本地消息
	private final Map<String, List<String>> conversations = new HashMap<String, List<String>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 登录聊天服务，在工作线程回调成功 */
	public void login(String username, String password, final EMCallBack callback) {
		// Always succeeds and ignores the username and password; the chat SDK's login checks them
		// with the server and calls onError when they are rejected.
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void logout() {
		conversations.clear();
	}

	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		return nick != null;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	public synchronized List<String> getConversation(String username) {
		List<String> list = conversations.get(username);
		if (list == null) {
			list = new ArrayList<String>();
			conversations.put(username, list);
		}
		return list;
	}

	public synchronized boolean clearConversation(String username) {
		conversations.remove(username);
		return true;
	}
}
