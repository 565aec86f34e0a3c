// Stand-in for the chat demo's confirm screen com.easemob.chatuidemo.activity.AlertDialog: shows "msg", RESULT_OK on OK.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle("提示");
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 16);
		TextView msg = new TextView(this);
		msg.setText(getIntent().getStringExtra("msg"));
		msg.setTextSize(16);
		layout.addView(msg);
		LinearLayout buttons = new LinearLayout(this);
		if (getIntent().getBooleanExtra("cancel", false)) {
			Button cancel = new Button(this);
			cancel.setText("取消");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			buttons.addView(cancel);
		}
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		buttons.addView(ok);
		layout.addView(buttons);
		setContentView(layout);
	}
}
