/*
 * Displays a QR code encoding the "id" extra, which PersonInfo fills with the user name, sized to
 * half the screen width; tapping anywhere on the layout closes it. The bitmap is kept in a field
 * so onDestroy can recycle it.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.caltarel.diving.R;
import com.caltarel.diving.utils.QRcodeUtil;

public class QRcodeActivity extends Activity{

	private Bitmap createQRCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String mUserIdStr = extras.getString("id");
		
		setContentView(R.layout.qrcode_layout);
		
		findViewById(R.id.qrcode_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A missing id leaves the image view empty.
		if(mUserIdStr != null){
			ImageView qrcodeIV = (ImageView) findViewById(R.id.qrcode_show);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			try {
				// The size is truncated to an int, e.g. a width of 1081 px gives 540.5 and then
				// 540.
				createQRCode = QRcodeUtil.createQRCode(mUserIdStr,(int)(dm.widthPixels * 0.5));
				if(createQRCode != null){
					qrcodeIV.setImageBitmap(createQRCode);
				}
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycle frees the bitmap's pixel memory at once; the isRecycled check avoids recycling
		// it twice.
		if(createQRCode != null && !createQRCode.isRecycled()){
			createQRCode.recycle();
			createQRCode = null;
		}
	}
}
