/*
 * Lets the user type a remark and returns it to the caller: save finishes with RESULT_OK and a
 * "remark" extra, while back finishes with RESULT_CANCELED and no data.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caltarel.diving.R;

public class BillRemark extends Activity {
	private EditText remark_et;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_remark_info);
		
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		remark_et = (EditText)findViewById(R.id.remark_et);
		
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				android.text.Editable remarkText = remark_et.getText();
				Intent intent = new Intent();
				// A null Editable is replaced by an empty string, so the caller always gets a
				// string extra on save.
				if (remarkText == null) {
					intent.putExtra("remark", "");
				} else {
					intent.putExtra("remark", remarkText.toString());
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
