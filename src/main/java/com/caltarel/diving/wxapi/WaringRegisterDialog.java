/*
 * Wraps one AlertDialog with a title, a register-first message and a single button that only
 * closes it. The dialog is built once in the constructor and is afterwards only shown, dismissed
 * or queried through this wrapper.
 */
package com.caltarel.diving.wxapi;

import android.app.AlertDialog;
import android.content.Context;

import com.caltarel.diving.R;

/**
 * 提示第三方登录（游客）用户先注册
 */
public class WaringRegisterDialog {

	private AlertDialog dialog;

	public WaringRegisterDialog(Context context) {
		dialog = new AlertDialog.Builder(context).setTitle(R.string.register_warning_title)
				.setMessage(R.string.register_warning).setPositiveButton(R.string.i_know, null).create();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean ishowing() {
		return dialog.isShowing();
	}
}
