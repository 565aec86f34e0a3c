/*
 * Asks the user whether to download the update: ok hands the download path to UpdateAPPService and
 * closes, while cancel or any touch reaching the activity just closes it.
 */
package com.caltarel.diving.updateapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.caltarel.diving.R;

public class UpdateAlertDialog extends Activity {


	private String downloadUrl;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_alert_dialog);
		// Null when started without the extra; ok forwards it unchanged.
		downloadUrl = getIntent().getStringExtra("app_download_url");
	}

	public void ok(View view) {
		Intent intent = new Intent(this,UpdateAPPService.class);
		intent.putExtra("app_download_url",downloadUrl);
		startService(intent);
		finish();
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

    
   
}
