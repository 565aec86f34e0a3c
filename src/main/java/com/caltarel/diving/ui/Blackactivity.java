/*
 * Hosts a WaringRegisterDialog and shows it every time the activity resumes, dismissing it first
 * if it is already showing so it is shown again.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.os.Bundle;

import com.caltarel.diving.R;
import com.caltarel.diving.wxapi.WaringRegisterDialog;

public class Blackactivity extends Activity {
	WaringRegisterDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blackactivity);
		dialog=new WaringRegisterDialog(this);
	}

	@Override
	protected void onResume() {
		 super.onResume();
		 if(dialog.ishowing())dialog.dismiss();
		 dialog.show();
	}

}
