// Stand-in for the chat demo's contact store com.easemob.chatuidemo.db.UserDao (kept in HXSDKHelper's list).
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.List;

public class UserDao {
	public UserDao(Context context) {
	}

	public void saveContactList(List<User> contactList) {
		for (User user : contactList) {
			// Kept in memory only; the demo DAO writes to SQLite.
			HXSDKHelper.getInstance().getContactList().put(user.getUsername(), user);
		}
	}
}
