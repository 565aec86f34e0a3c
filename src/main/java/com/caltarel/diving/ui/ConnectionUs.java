/*
 * Static contact screen: it shows the connection_us layout, and its back button finishes the
 * activity; no other input is handled.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.caltarel.diving.R;

/**
 * 联系我们
 */
public class ConnectionUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_us);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
