/*
 * Edits a single profile field, nickname or signature, chosen by the "id" extra (NICKAME or
 * PERSONALITY), with "name" as the label and "content" as the starting text. Save sends only the
 * edited field through toUpdatePersonalInfo, with every other field null. The Handler routes the
 * reply to parseSetPersonInfo, which on success returns the new value to the caller through
 * setResult and finishes.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class SetPersonInfo extends Activity {
	/**
	 * Compared against the "id" extra in the save switch; any other value leaves both nickname and
	 * personality null.
	 */
	public static final int NICKAME = 0;
	public static final int PERSONALITY = 1;
	
	private final String TAG = SetPersonInfo.class.getSimpleName();
	private TextView person_item_name;//控制编辑内容的名称
	private EditText person_item_et;//编辑输入框
	private TextView save_btn;//保存
	private ImageView back_btn;//返回
	
	private String name;
	private int id;
	private String content;
	private int mRequestCode;
	private BaseApplication mApplication;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_UPDATE_PERSONAL_INFO://修改个人信息
				parseSetPersonInfo((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		id = extras.getInt("id");
		name = extras.getString("name");
		content = extras.getString("content");
		mRequestCode = extras.getInt("requestCode");
		setContentView(R.layout.set_person_info);
		
		mApplication = (BaseApplication) getApplication();
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		person_item_name = (TextView) findViewById(R.id.person_item_name);
		person_item_name.setText(name);
		
		save_btn = (TextView) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = person_item_et.getText();
				// A null Editable becomes "", so clearing the field still sends a non-null empty
				// value.
				String etStr = text == null?"":text.toString();
				switch (id) {
				case NICKAME:
					// Because id is fixed for the whole activity, only one of nickname and
					// personality is ever set, and the other is sent as null.
					nickname = etStr;
					break;
				case PERSONALITY:
				    personality = etStr;
                    break;
				default:
					break;
				}
				NetProxyManager.getInstance().toUpdatePersonalInfo(mHandler, mApplication.getmTokenId(), nickname, null, null, null, personality);
			}
		});
		person_item_et = (EditText)findViewById(R.id.person_item_et);
		person_item_et.setText(content);
	}
	
	/**
	 * These initializers run when the object is constructed, before onCreate, so both fields start
	 * as null despite being declared here.
	 */
	private String nickname = null;
	private String personality = null;

	private void parseSetPersonInfo(String result) {
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				} else {
					// nickname is checked first; if neither field was set, the activity finishes
					// with no result, which the caller receives as RESULT_CANCELED.
					if(nickname != null){
						setResult(Activity.RESULT_OK, new Intent().putExtra("nickname", nickname));
					}else if(personality != null){
						setResult(Activity.RESULT_OK, new Intent().putExtra("personality",personality));
					}
					finish();
				}
			} catch (Exception ex) {
				// Parse failures are only logged, and the editor stays open.
				LogUtil.e(TAG,ex.getMessage());
			}
		}
	}
}
