/*
 * Collects a line of text and returns it to the calling activity as an OK result, along with the
 * "id" extra the screen was opened with.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.caltarel.diving.R;
import com.caltarel.diving.utils.ToastUtil;

public class DivingInputTextActivity extends Activity {
	private String nickName;
	/**
	 * Passed back unchanged in the result; also decides whether the hint shows "@" plus the name.
	 */
	private String id;
	private EditText content;
	private View btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		nickName = extras.getString("name");
		id = extras.getString("id");
		setContentView(R.layout.input_text_layout);
		initview();
	}

	public void initview() {
		content = (EditText) findViewById(R.id.content);
		// With a non-empty id the hint reads "@" followed by the name extra; otherwise the field
		// has no hint.
		if (id != null && id.length() > 0){
			content.setHint("@" + nickName);
		}else
			content.setHint(null);
		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = content.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is returned.
				if ("".equals(str)) {
					ToastUtil.showLong(DivingInputTextActivity.this,getString(R.string.input_info));
				} else {
					Intent intent = new Intent();
					intent.putExtra("text", str);
					intent.putExtra("id", id);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		// Tapping the background closes the screen without setResult, so the caller receives
		// RESULT_CANCELED and no text.
		findViewById(R.id.input_text_bg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden whenever the screen pauses, including after OK or a
		// background tap.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		}
	}
}
