/*
 * Provides the same photo-and-summary form, and can also edit an existing log. A JSON string in
 * the "result" extra, when its "success" is true, fills id, the image and the summary. Camera or
 * gallery images go to a 4:3 crop. When no crop activity exists, getBitmapFromBigImagByUri loads
 * the picked image directly: it saves a half-size copy of large images, or points cropFile at the
 * source file. The add button needs either a new image or a parsed id, and posts through
 * addPageLog. Replies with what 25 reach parseDivingAddLogInfo, which finishes with RESULT_OK on
 * success.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @ClassName: DivingLogPagerAddActivity 
 * @Description: 添加潜水日志 
 *
 */
public class DivingLogPagerAddActivity extends Activity {
	private static final String TAG = DivingLogPagerAddActivity.class.getSimpleName();
	// 请求码
	//拍照
	private static final int TAKE_PHOTO = 1000;
	//从相册选择
	private static final int SELECT_PHOTO = 1001;
	//剪切
	private static final int CROP_PHOTO = 1002;
	
	//切割后的头像bitmap
	private Bitmap avaterBitmap = null;
	//切割头像的存放路径，没有剪切程序时为直接加载的图片
	private String cropFile = AVATER_PATH + "cropFile.jpg";
	//头像保存路径
	private static final String AVATER_PATH = Environment.getExternalStorageDirectory() + "/qiancheng/log/";
	//保存头像时的格式
	private static final String PHOTO_DATE_FORMAT = "'AVATERLOG'_yyyyMMdd_HHmmss";
	/**
	 * Camera shot waiting for its crop, or the downscaled copy written by saveBitmap when no crop
	 * activity exists.
	 */
	private File sdcardTempFile;
	//剪切后图片地址
	private Uri uritempFile;
	private CustomPopupWindow mPopWin;
	private ImageView img;
	private EditText content;
	private TextView prompt;
	private WaitDialog mWaitDialog;
	private String summary;
	//是否上传图片
	private boolean mIsUpload = false;
	private String iconUri;
	/**
	 * JSON of the log being edited, taken from the "result" extra, or null for a new log.
	 */
	private String resultStr;
	/**
	 * Server id of the existing log, filled only by a successful parseDivingLogInfo, and null for
	 * a new log.
	 */
	private String id;
	/**
	 * URI of the last camera shot or gallery pick, passed on to the crop.
	 */
	private Uri imgUri;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 25:
				
				// Any other message code is ignored, so the dialog stays up unless the reply
				// arrives with what 25.
				if(mWaitDialog != null && mWaitDialog.isShowing()){
					mWaitDialog.dismiss();
				}
				parseDivingAddLogInfo((String)msg.obj);
				break;
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				DivingLogPagerAddActivity.this.finish();
				break;
			case R.id.img:
				takephotoSelect();
				break;
			case R.id.btn_add:
				// Sending is allowed with a new image or an existing id. For example, id "7" with
				// mIsUpload false passes, so an edit can change only the text.
				if(!mIsUpload && (id == null || id.length() <=0)){
					ToastUtil.showShort(DivingLogPagerAddActivity.this, R.string.please_upload_img);
					return;
				}
				
			  Editable edit = content.getText();
					// Blank or whitespace-only text falls back to the default string, and
					// non-blank text is sent untrimmed.
					if(edit != null && edit.toString().trim().length() > 0){
						summary = edit.toString();
					}else{
						summary = getResources().getString(R.string.signature_default);
					}

				if(mWaitDialog == null){
					mWaitDialog = new WaitDialog(DivingLogPagerAddActivity.this, R.string.uploading_data);
				}
				mWaitDialog.show();
				
				// id is null when no existing log was parsed. The cropFile is sent only after a new
				// crop, or a photo loaded without one; an edit without one keeps the log's image.
				NetProxyManager.getInstance().addPageLog(mHandler,BaseApplication.getInstance().getmTokenId(), id, summary, mIsUpload ? cropFile : null);
				
				break;
			}
		}
	};
	
	/**
	 * @Title: parseDivingAddLogInfo 
	 * @Description: 解析日志返回数据
	 * @param @param resultStr
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	private void parseDivingAddLogInfo(String resultStr){
		
		// The two literal error replies get the network toast. Any other text must be JSON with
		// "success", and "msg" when it is false.
		if("Error 2".equals(resultStr) || "Error 1".equals(resultStr)){
			ToastUtil.showLong(this, R.string.network_error);
			
		}else{
			try {
			
				JSONObject json = new JSONObject(resultStr);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingLogPagerAddActivity.this, msg);
				} else {
					
					this.setResult(Activity.RESULT_OK);
					finish();
				}
				
			} catch (Exception e) {
				// Parse failures are only logged, so the form stays open and can be sent again.
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_pager_add_layout);
		Bundle bundle = getIntent().getExtras();
		// With no extras or no "result" key, the screen starts as a new log.
		if(bundle != null && bundle.containsKey("result")){
			this.resultStr = bundle.getString("result");
		}else{
			this.resultStr = null;
		}
		// A screen recreated while the camera was in front gets its camera file back.
		if(savedInstanceState != null && savedInstanceState.containsKey("sdcardTempFile")){
			sdcardTempFile = new File(savedInstanceState.getString("sdcardTempFile"));
		}
		findviews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(sdcardTempFile != null){
			outState.putString("sdcardTempFile", sdcardTempFile.getPath());
		}
	}
	
	/**
	 * @Title: findviews 
	 * @Description: 获取UI控件对象
	 * @return void
	 */
	public void findviews(){
		
		img = (ImageView)findViewById(R.id.img);
		img.setOnClickListener(clickListener);
		
		prompt = (TextView)findViewById(R.id.prompt);
		findViewById(R.id.back_btn).setOnClickListener(clickListener);
		findViewById(R.id.btn_add).setOnClickListener(clickListener);
		
		content = (EditText)findViewById(R.id.content);
		
		// Parsed after the views are found, because parsing writes into img and content.
		if(resultStr != null){
			parseDivingLogInfo(resultStr);
		}
	}
	
	/**
	 * @Title: takephotoSelect 
	 * @Description: 选择头像方式
	 * @return void
	 */
	public void takephotoSelect(){
		// A new popup is built only when none is showing.
		if(mPopWin == null || !mPopWin.isShowing()){
			View viewSelect = getLayoutInflater().inflate(R.layout.set_avater_popupwindow, null);
			mPopWin = new CustomPopupWindow(viewSelect, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this);
			mPopWin.showAtLocation(img, Gravity.CENTER, 0, 0);
			// 照相
			viewSelect.findViewById(R.id.invoke_camera).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					mPopWin.dismiss();
					
					// The camera output goes to external storage, so without mounted media only a
					// toast is shown.
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(DivingLogPagerAddActivity.this, R.string.insert_external_card, Toast.LENGTH_SHORT).show();
					}else{
						File avaterDir = new File(AVATER_PATH);
						if(!avaterDir.exists()){
							avaterDir.mkdirs();
						}
						// The name is unique only per second, since it comes from the current
						// time.
						sdcardTempFile = new File(avaterDir, generateTempPhotoFileName()); 
						
						Intent onCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						onCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
						DivingLogPagerAddActivity.this.startActivityForResult(onCameraIntent, TAKE_PHOTO);
					}
				}
			});
			// 相册
			viewSelect.findViewById(R.id.select_from_gallery).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPopWin.dismiss();
					
					Intent intentFromGallery = new Intent();  
					intentFromGallery .setAction(Intent.ACTION_PICK);
					intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					DivingLogPagerAddActivity.this.startActivityForResult(intentFromGallery, SELECT_PHOTO);
				}
			});
		}
	}
	
	/**
	 * 生成头像名字
	 * @Title: generateTempPhotoFileName 
	 * @return String
	 */
	public String generateTempPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(PHOTO_DATE_FORMAT);
		return dateFormat.format(date) + ".png";
	}
	
	/**
	 * 剪切获取的图片，没有剪切程序时直接加载
	 * @Title: setCropImageIntent 
	 * @param @param data
	 * @return void
	 */
	public void setCropImageIntent(Uri data) {
		// The intent setup sits inside the try so that an ActivityNotFoundException from
		// startActivityForResult switches to loading the image without a crop.
		try{
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(data, "image/*");
			intent.putExtra("crop", "true"); // 设置是否剪切
			// 宽 高的比例
			intent.putExtra("aspectX", 4);   //x方向的比例
			intent.putExtra("aspectY", 3);
			DisplayUtil displayUtil;
			displayUtil = new DisplayUtil(this);
			
			// 输出图片的尺寸大小
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 360);
			intent.putExtra("scale", true);
			new File(AVATER_PATH).mkdirs();
			// Each crop overwrites the same fixed cropFile.
			uritempFile = Uri.parse("file:///"+cropFile);
			intent.putExtra("output", uritempFile);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		    startActivityForResult(intent, CROP_PHOTO);
		}catch(ActivityNotFoundException e){
			// The same camera or gallery URI is loaded directly instead.
			getBitmapFromBigImagByUri(data);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled step leaves the earlier image and mIsUpload as they were.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case TAKE_PHOTO:
			// Needs sdcardTempFile from the camera click or from the state restored in onCreate.
			imgUri = Uri.fromFile(sdcardTempFile);
			setCropImageIntent(imgUri);
			break;
		case SELECT_PHOTO:
			
			imgUri = data.getData();
			setCropImageIntent(imgUri);
			break;
		case CROP_PHOTO:
			
			try {
				// Removes the camera original once the crop exists, and any exception from here on
				// is only printed.
				if (sdcardTempFile != null && sdcardTempFile.exists()) {
					sdcardTempFile.delete();
				}
				prompt.setVisibility(View.GONE);
				img.setImageURI(uritempFile);
				mIsUpload = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		}
	}
	
	
	/**
	 * 保存头像
	 * @Title: saveBitmap 
	 * @param @param bitmap
	 * @param @return
	 * @return boolean
	 */
	private boolean saveBitmap(Bitmap bitmap){
		boolean isSaveSuccess = false;
		// Replaces sdcardTempFile with a new timestamped file in AVATER_PATH, made before the crop.
		sdcardTempFile = new File(AVATER_PATH, generateTempPhotoFileName());
		if(sdcardTempFile.exists()){
			sdcardTempFile.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(sdcardTempFile);
			// PNG is lossless, so the quality value has no effect. On an exception the method
			// returns false, yet sdcardTempFile still names the new path.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);  //转换成png格式的图片
			fos.flush();
			fos.close();
			isSaveSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSaveSuccess;
	}
	
	/**
	 * 解析JSON
	 * @Title: parseDivingLogInfo 
	 * @param @param result
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	private void parseDivingLogInfo(String result){
		// The two literal error strings are skipped, leaving the form empty as for a new log.
		if (!"Error 2".equals(result) && !"Error 1".equals(result)) {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				// 判断是否成功
				if (success) {

					this.resultStr = result;
					JSONObject obj = json.getJSONObject("obj");
					// If "obj" or "id" is missing, the catch below runs and id stays null, so
					// sending then needs a new image.
					id = obj.getString("id");
					// The server image is only displayed and is not re-sent. mIsUpload stays
					// false, so the upload then passes a null file.
					if(obj.has("fileSrc")){
						iconUri = "http://www.app-host.example/" + obj.getString("fileSrc");
						ImageManager.loadImage("http://www.app-host.example/" + obj.getString("fileSrc"), img, R.drawable.signin_local_gallry);
					}
					
					// The summary is read from the "sumary" key only when present, and it
					// pre-fills the text box.
					if(obj.has("sumary")){
						summary = obj.getString("sumary");
						content.setText(summary);
					}
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	//当没有找到剪切程序时，直接加载图片，过大时缩小
	private void getBitmapFromBigImagByUri(Uri uri){
		InputStream in = null;
		// A second stream is opened because the bounds pass consumes the first.
		InputStream input = null;
		try{
			in = getContentResolver().openInputStream(uri);
			input = getContentResolver().openInputStream(uri);  
			
			BitmapFactory.Options options = new BitmapFactory.Options();  
			options.inJustDecodeBounds = true;  

			//此时返回bm为空  
			BitmapFactory.decodeStream(in, null, options);  
			int rawWidth = options.outWidth;  
			int rawHeight = options.outHeight;  
			int newWidth = 2000;  
			int newHeight = 2000;  
			
			// For example, 3000 by 2000 exceeds 2000 on one side and takes this branch, while 1800
			// by 1500 goes to the else branch.
			if(rawWidth > newWidth || rawHeight > newHeight){
				// A sample size of 2 halves each side once, so 3000 by 2000 decodes to 1500 by
				// 1000.
				options.inSampleSize = 2;
				options.inPurgeable=true;
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
				
				// The camera original, if any, is deleted before saveBitmap points sdcardTempFile
				// at the new file.
				if(sdcardTempFile != null && sdcardTempFile.exists()){
					sdcardTempFile.delete();
				}
				// The decoded bitmap is shown, and uploaded, only if it was written to a new file.
				if(saveBitmap(bitmap)){
					prompt.setVisibility(View.GONE);
					img.setImageBitmap(bitmap);
					// cropFile now names the saved PNG, so the upload sends the downscaled copy.
					cropFile = sdcardTempFile.getPath();
					mIsUpload = true;
				}

			}else{
				ContentResolver resolver = getContentResolver();
				// The URI must be a content URI whose provider exposes the DATA column. That
				// source file is then uploaded as it is; it is the user's own, never deleted.
				Cursor cursor = resolver.query(uri, null, null, null, null);
				// A null cursor, an empty result or a missing DATA column throws, and the empty
				// catch below leaves the form without an image.
				cursor.moveToFirst();
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				
					if(sdcardTempFile != null && sdcardTempFile.exists()){
						sdcardTempFile.delete();
					}
					
					cropFile = path;
					
					prompt.setVisibility(View.GONE);
					img.setImageURI(uri);
					mIsUpload = true;
			}
			
		}catch(Exception e){

		}finally{
			// Both streams are closed however the method exits, and close failures are ignored.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					
				}
			}
			
		}
	}
}
