/*
 * Modal spinner dialog with one line of text, defaulting to R.string.please_wait. Touches outside
 * do not close it, but it is not made uncancelable, so the back key still can.
 */
package com.caltarel.diving.customer;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.caltarel.diving.R;

/**
 * 等待提示：转圈和一行文字
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		this(context, R.string.please_wait);
	}

	public WaitDialog(Context context, int msgResId) {
		super(context, R.style.waitDialogTheme);
		setContentView(R.layout.wait_dialog);
		((TextView) findViewById(R.id.wait_message)).setText(msgResId);
		setCanceledOnTouchOutside(false);
	}
}
