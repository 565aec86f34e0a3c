// Stand-in for the chat demo's com.easemob.chatuidemo.activity.ChatActivity: a local message list with input and send.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import java.util.List;

public class ChatActivity extends Activity {
	private String userId;
	private ListView listView;
	private EditText input;
	private List<String> messages;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		String nickname = getIntent().getStringExtra("userNickname");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(nickname != null ? nickname : userId);
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		layout.addView(title);
		listView = new ListView(this);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		input = new EditText(this);
		input.setHint("输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					// Only appends the text to the local conversation list and sends nothing,
					// unlike the demo chat screen, which sends the message through the chat
					// manager.
					messages.add("我：" + text);
					adapter.notifyDataSetChanged();
					input.setText("");
				}
			}
		});
		bar.addView(send);
		layout.addView(bar);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 会话可能在别的界面被清空，每次回到前台重新取
		messages = EMChatManager.getInstance().getConversation(userId);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
		listView.setAdapter(adapter);
	}
}
