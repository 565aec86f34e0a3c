/*
 * Changes the logged-in user's password. A button click validates the three fields, shows a
 * WaitDialog and sends the token, old password and new password through NetProxyManager. The reply
 * reaches mainHandler as MSG_UPDATE_PASS, which hides the dialog and hands the string to
 * parseChangePasswordInfo. On success the new password is saved to shared preferences and the
 * activity finishes with RESULT_OK.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.LoginUser;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.ToastUtil;

import org.json.JSONObject;

public class ChangePassword extends Activity{
	
	private final String TAG = ChangePassword.class.getSimpleName();
	private BaseApplication mApplication;
	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mEnsurePassword;
	private WaitDialog mWaitDialog;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		ImageView backBtn = (ImageView)this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePassword.this.finish();
			}
		});
		mOldPassword = (EditText)this.findViewById(R.id.old_password);
		mNewPassword = (EditText)this.findViewById(R.id.new_password);
		mEnsurePassword = (EditText)this.findViewById(R.id.ensure_password);
		mApplication = (BaseApplication)this.getApplication();
		// Private preferences file where the new password is written after a successful change.
		mSharedPreferences = this.getSharedPreferences("caltarel_qianshui", Activity.MODE_PRIVATE);
		
		Button changePasswordBtn = (Button)this.findViewById(R.id.change_password_btn);
		changePasswordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable oldPassword = mOldPassword.getText();
				// Trimming is used only for the check: "  " trims to length 0 and is rejected, but
				// " abc " passes and is sent with its spaces.
				if(oldPassword==null||oldPassword.toString().trim().length()<1){
					ToastUtil.showShort(ChangePassword.this, R.string.old_password_null);
					return;
				}
				
				Editable newPassword = mNewPassword.getText();
				if(newPassword==null||newPassword.toString().trim().length()<1){
					ToastUtil.showShort(ChangePassword.this, R.string.new_password_null);
					return;
				}
				
				Editable ensurePassword = mEnsurePassword.getText();
				if(ensurePassword==null||ensurePassword.toString().trim().length()<1){
					ToastUtil.showShort(ChangePassword.this, R.string.Confirm_password_cannot_be_empty);
					return;
				}
				
				// The comparison is untrimmed, so "abc" and "abc " count as different.
				if(!newPassword.toString().equals(ensurePassword.toString())){
					ToastUtil.showShort(ChangePassword.this, R.string.Two_input_password);
					return;
				}
				
				LoginUser loginUser = new LoginUser();
				loginUser.setTokenId(mApplication.getmTokenId());
				loginUser.setPass(oldPassword.toString());
				// Created on the first request and reused for later ones.
				if(mWaitDialog==null){
					mWaitDialog = new WaitDialog(ChangePassword.this,R.string.modifying_password);
				}
				mWaitDialog.show();
				NetProxyManager.getInstance().toUpdatePassword(mainHandler,loginUser,newPassword.toString());
				
			}
		});
		
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views; message codes other than MSG_UPDATE_PASS are ignored.
	 */
	private Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// password update result
			case MessageContants.MSG_UPDATE_PASS:{
				if(mWaitDialog!=null&&mWaitDialog.isShowing()){
					mWaitDialog.dismiss();
				}
				
				parseChangePasswordInfo((String)msg.obj);
				
				break;
			}
			
			}
		};
	};
	
	private void parseChangePasswordInfo(String result){
		// These two exact strings are treated as network failures and checked before any JSON
		// parsing.
		if("Error 2".equals(result)||"Error 1".equals(result)){
			ToastUtil.showLong(this, R.string.network_error);
			return;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			// A reply that is not JSON or lacks "success" throws; it is only logged, with no
			// toast, and the screen stays open.
			boolean success = json.getBoolean("success");
			if(!success){
				String msg = json.getString("msg");
				ToastUtil.showShort(this, msg);
			}else{
				ToastUtil.showLong(this, R.string.change_password_sccsee);
				
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				// Reads the new-password field again when the reply arrives rather than keeping
				// the value that was sent.
				edit.putString("user_password", mNewPassword.getText().toString());
				edit.commit();
				
				this.setResult(Activity.RESULT_OK);
				finish();
			}
			
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
		
	}

}
