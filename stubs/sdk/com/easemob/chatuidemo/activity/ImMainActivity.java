// Stand-in for the chat demo's main chat screen com.easemob.chatuidemo.activity.ImMainActivity: the contact list.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.net.NetProxyManager;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImMainActivity extends Activity {
	private final List<User> users = new ArrayList<User>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 用服务器的好友资料补全昵称
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				JSONArray objs = json.getJSONArray("obj");
				Map<String, User> contacts = HXSDKHelper.getInstance().getContactList();
				for (int i = 0; i < objs.length(); i++) {
					JSONObject obj = objs.getJSONObject(i);
					User user = contacts.get(obj.getString("id"));
					if (user == null) {
						user = new User();
						user.setUsername(obj.getString("id"));
						contacts.put(user.getUsername(), user);
					}
					user.setNick(obj.has("nickname") ? obj.getString("nickname") : obj.getString("userName"));
				}
			} catch (Exception e) {
				Log.e("ImMainActivity", "friend list: " + msg.obj);
			}
			show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("潜友");
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		layout.addView(title);
		TextView empty = new TextView(this);
		empty.setText("还没有潜友");
		empty.setPadding(24, 24, 24, 24);
		layout.addView(empty);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ImMainActivity.this, ChatActivity.class)
						.putExtra("userId", users.get(position).getUsername())
						.putExtra("userNickname", names.get(position)));
			}
		});
		layout.addView(listView);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		show();
		List<String> ids = new ArrayList<String>();
		for (User user : users) {
			ids.add(user.getUsername());
		}
		NetProxyManager.toSearchIMuserList(mHandler, BaseApplication.getInstance().getmTokenId(), TextUtils.join(",", ids));
	}

	private void show() {
		users.clear();
		names.clear();
		for (User user : HXSDKHelper.getInstance().getContactList().values()) {
			users.add(user);
			names.add(user.getNick() != null ? user.getNick() : user.getUsername());
		}
		adapter.notifyDataSetChanged();
	}
}
