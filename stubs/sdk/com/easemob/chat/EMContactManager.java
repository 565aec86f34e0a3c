// Stand-in for the chat SDK's com.easemob.chat.EMContactManager: adds contacts to HXSDKHelper's list.
package com.easemob.chat;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final List<String> blackList = new ArrayList<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public void addContact(String username, String reason) {
		// Adds the contact at once and ignores reason; the chat SDK only sends a friend request.
		User user = new User();
		user.setUsername(username);
		HXSDKHelper.getInstance().getContactList().put(username, user);
	}

	public List<String> getBlackListUsernames() {
		return blackList;
	}
}
