// Stand-in for the chat SDK's options com.easemob.chat.EMChatOptions (new-message notification and sound).
package com.easemob.chat;

public class EMChatOptions {
	boolean notificationEnable = true;
	boolean noticeBySound = true;

	public void setNotificationEnable(boolean enable) {
		notificationEnable = enable;
	}

	public void setNoticeBySound(boolean enable) {
		noticeBySound = enable;
	}
}
