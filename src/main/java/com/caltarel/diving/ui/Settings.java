/*
 * Settings screen that routes taps on five views through one shared click listener. onCreate must
 * bind the views and read the chat SDK helper's model before the listener runs, because the
 * notification toggle relies on chatOptions and mIsNotify set there. Tapping the toggle flips
 * mIsNotify, swaps its icon, and writes the new value to both the chat manager's options and the
 * model so all three stay in step. Other taps open the guide or change-password screens, start the
 * version-check service, or close the screen.
 */
package com.caltarel.diving.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKModel;
import com.caltarel.diving.R;
import com.caltarel.diving.WelcomeOrGuide;
import com.caltarel.diving.updateapp.CheckAPPVersionService;

/**
 * 设置
 */
@SuppressLint("NewApi")
public class Settings extends Activity {
	private final String TAG = Settings.class.getSimpleName();
	private ImageView mBackBtn; // 返回Button
	private ImageView notify_btn;// 通知按钮
	/**
	 * Holds the toggle's current state; onCreate overwrites it from the model, so the initial true
	 * lasts only until then.
	 */
	private boolean mIsNotify = true; // 是否打开消息通知
	private TextView app_version;// 版本
	private LinearLayout modify_password_item;// 修改密码
	private LinearLayout about_diving_item;// 关于潜水知道

	private EMChatOptions chatOptions;
	private DemoHXSDKModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(settingsOnClickLister);
		notify_btn = (ImageView) findViewById(R.id.notify_btn);
		notify_btn.setOnClickListener(settingsOnClickLister);
		app_version = (TextView) findViewById(R.id.app_version);
		// Shown text is the localized version label followed by the version name from CustomUtils.
		app_version
				.setText(getResources().getString(R.string.Version_number)
						+ com.caltarel.diving.utils.CustomUtils
								.getVersionName(Settings.this));
		app_version.setOnClickListener(settingsOnClickLister);
		modify_password_item = (LinearLayout) this
				.findViewById(R.id.modify_password_item);
		modify_password_item.setOnClickListener(settingsOnClickLister);
		about_diving_item = (LinearLayout) this
				.findViewById(R.id.about_diving_item);
		about_diving_item.setOnClickListener(settingsOnClickLister);

		// Fetched once and reused by each toggle tap, which edits it and pushes it back with
		// setChatOptions.
		chatOptions = EMChatManager.getInstance().getChatOptions();
		model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();

		// 初始化消息通知图标

		if (model.getSettingMsgNotification()) {
			mIsNotify = true;
			notify_btn.setImageResource(R.drawable.on_btn);
		} else {
			mIsNotify = false;
			notify_btn.setImageResource(R.drawable.off_btn);
		}
	}

	/**
	 * Dispatches on view id; a click from any view not listed falls through and does nothing.
	 */
	private View.OnClickListener settingsOnClickLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_diving_item:
				// 关于潜水知道
				Intent intent = new Intent();
				intent.setClass(Settings.this, WelcomeOrGuide.class);
				intent.putExtra("isGuide", true);
				Settings.this.startActivity(intent);
				break;
			case R.id.modify_password_item:
				// 进入到修改密码界面
				Intent intent1 = new Intent();
				// Request code 0; onActivityResult only calls super, so any result from
				// ChangePassword is ignored.
				startActivityForResult(intent1.setClass(Settings.this,
						ChangePassword.class), 0);
				break;
			case R.id.back_btn:
				// 返回
				finish();
				break;
			case R.id.app_version:
				/** 检测程序更新 **/
				Intent intent3 = new Intent(Settings.this,
						CheckAPPVersionService.class);
				intent3.putExtra("is_auto_checke", false);
				Settings.this.startService(intent3);
				break;
			case R.id.notify_btn:
				// With notifications on, a tap sets off_btn and false in the field, the SDK
				// options and the model; the next tap restores all four to on.
				if (mIsNotify) {
					notify_btn.setImageResource(R.drawable.off_btn);
					mIsNotify = false;
					chatOptions.setNotificationEnable(false);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(false);
				} else {
					notify_btn.setImageResource(R.drawable.on_btn);
					mIsNotify = true;
					chatOptions.setNotificationEnable(true);
					EMChatManager.getInstance().setChatOptions(chatOptions);
					HXSDKHelper.getInstance().getModel().setSettingMsgNotification(true);
				}
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
