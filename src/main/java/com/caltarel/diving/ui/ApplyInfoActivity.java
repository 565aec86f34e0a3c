/*
 * Collects a name, phone number and mailing address and returns them to the calling activity. The
 * prompt text depends on the "businesstype" extra. ok passes the three values back as "realname",
 * "mobile" and "address" with RESULT_OK, while cancel or a stray touch finishes without setting a
 * result.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltarel.diving.R;
import com.caltarel.diving.utils.ToastUtil;

/**
 * 申请时需要填写的的邮寄信息页面
 */
public class ApplyInfoActivity extends Activity {
	private EditText user_name_et;
	private EditText user_phone_et;
	private EditText user_address_et;
	private String businesstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();  
		Bundle bundle = intent.getExtras();
		businesstype=bundle.getString("businesstype");
		
		setContentView(R.layout.apply_info_layout);
		
		user_name_et=(EditText) findViewById(R.id.user_name_et);
		user_phone_et=(EditText) findViewById(R.id.user_phone_et);
		user_address_et=(EditText) findViewById(R.id.user_address_et);
		TextView tv = (TextView) findViewById(R.id.prompt);  
		// Only BT04 and BT01 change the prompt; any other value leaves the layout's own text.
		if("BT04".equals(businesstype)){
			tv.setText(R.string.apply_prompt);  
		}else if("BT01".equals(businesstype)){
			tv.setText(R.string.buy_prompt);  
		}
		
	}
	
	public void ok(View view){
		Editable name=user_name_et.getText();
		Editable phone=user_phone_et.getText();
		Editable address=user_address_et.getText();
		// isEmpty rejects only empty fields; a field holding just spaces passes and is returned as
		// is.
		if(TextUtils.isEmpty(name)||TextUtils.isEmpty(phone)||TextUtils.isEmpty(address)){
			ToastUtil.showLong(getApplicationContext(), R.string.ensure_not_null);
			return ;
		}
		//TODO 是否需要进行号码合法性验证
		
		Intent data = new Intent();
		data.putExtra("realname", name.toString());
		data.putExtra("mobile", phone.toString());
		data.putExtra("address", address.toString());
		setResult(RESULT_OK, data);
        finish();

		
	}
	public void cancel(View view){
		finish();
	}
	
	/**
	 * Any touch the child views don't consume closes the screen, leaving the result canceled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){ 
		finish();
		return true; 
	} 

}
