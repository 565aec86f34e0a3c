// Stand-in for the chat SDK's com.easemob.chat.EMGroupManager (the app has no group chats).
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Loads nothing here, unlike the chat SDK, which loads saved groups.
	 */
	public void loadAllGroups() {
	}
}
