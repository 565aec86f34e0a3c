/*
 * Lets the user attach one photo and a text summary to the log named by the "logId" extra, then
 * sends both to the server. Tapping the image opens a popup offering camera or gallery, and either
 * result goes through onActivityResult to a 4:3 crop that writes cropFile. Only a finished crop
 * sets mIsUpload. The add button requires mIsUpload, shows a wait dialog and posts through
 * NetProxyManager with mHandler as the reply target. The handler closes the dialog, and
 * parseDivingAddLogInfo finishes the screen with RESULT_OK on success. sdcardTempFile is kept
 * across recreation so a camera result can still find its file.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.caltarel.diving.R;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @ClassName: DivingLogAddActivity 
 * @Description: 添加潜水日志 
 *
 */
public class DivingLogAddActivity extends Activity {
	private static final String TAG = DivingLogAddActivity.class.getSimpleName();
	// 请求码
	//拍照
	private static final int TAKE_PHOTO = 1000;
	//从相册选择
	private static final int SELECT_PHOTO = 1001;
	//剪切
	private static final int CROP_PHOTO = 1002;
	
	//切割后的头像bitmap
	private Bitmap avaterBitmap = null;
	//切割头像的存放路径
	private String cropFile = AVATER_PATH + "cropFile.jpg";
	//头像保存路径
	private static final String AVATER_PATH = Environment.getExternalStorageDirectory() + "/qiancheng/log/";
	//保存头像时的格式
	private static final String PHOTO_DATE_FORMAT = "'AVATERLOG'_yyyyMMdd_HHmmss";
	/**
	 * Full-size camera shot, kept only until the crop of it has been written, then deleted.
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
	/**
	 * Log id read from the "logId" extra and sent with the upload.
	 */
	private String mId;
	private String iconUri;
	
	/**
	 * Created while the activity is constructed on the main thread, so replies posted to it run
	 * there and may touch the dialog and views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageContants.MSG_DETAIL_ADD_LOG:
				
				if(mWaitDialog != null && mWaitDialog.isShowing()){
					mWaitDialog.dismiss();
				}
				// The reply object is cast to String, so the network layer must post the raw
				// response text.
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
				DivingLogAddActivity.this.finish();
				break;
			case R.id.img:
				takephotoSelect();
				break;
				
			case R.id.btn_add:
				
				// Nothing is sent until a crop has completed, because the upload reads the image
				// from cropFile.
				if(!mIsUpload){
					ToastUtil.showShort(DivingLogAddActivity.this, R.string.please_upload_img);
					return;
				}
				
			  Editable edit = content.getText();
					// Blank or whitespace-only text falls back to the default string, while
					// non-blank text is sent untrimmed.
					if(edit != null && edit.toString().trim().length() > 0){
						summary = edit.toString();
					}else{
						summary = getResources().getString(R.string.signature_default);
					}

				// The dialog is built once and reused on later taps.
				if(mWaitDialog == null){
					mWaitDialog = new WaitDialog(DivingLogAddActivity.this, R.string.uploading_data);
				}
				mWaitDialog.show();
				
				// Only the path is passed, so the file at cropFile must still hold the latest crop
				// when the upload reads it.
				NetProxyManager.getInstance().toAddDivingTourismLogDetail(mHandler,BaseApplication.getInstance().getmTokenId(), mId, summary, cropFile);
				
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
	private void parseDivingAddLogInfo(String resultStr){
		
		// These two literal replies are treated as transport failures and get a generic network
		// toast.
		if("Error 2".equals(resultStr) || "Error 1".equals(resultStr)){
			ToastUtil.showLong(this, R.string.network_error);
			
		}else{
			try {
			
				// A parse error or a missing "success" or "msg" key is only logged, and the form
				// stays open for another try.
				JSONObject json = new JSONObject(resultStr);
				boolean success = json.getBoolean("success");
				if (!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(DivingLogAddActivity.this, msg);
				} else {
					
					this.setResult(Activity.RESULT_OK);
					finish();
				}
				
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_detail_add_layout);
		
		// The extras must be present, otherwise getExtras() returns null and this line throws.
		mId = getIntent().getExtras().getString("logId");
		// A screen recreated while the camera was in front gets its camera file back.
		if(savedInstanceState != null && savedInstanceState.containsKey("sdcardTempFile")){
			sdcardTempFile = new File(savedInstanceState.getString("sdcardTempFile"));
		}
		
		findviews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is stored only while a camera shot is pending, so onCreate can restore it for
		// the TAKE_PHOTO result.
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
	}
	
	/**
	 * @Title: takephotoSelect 
	 * @Description: 选择头像方式
	 * @return void
	 */
	public void takephotoSelect(){
		// A new popup is built only when none is showing, so repeated taps while it is open do
		// nothing.
		if(mPopWin == null || !mPopWin.isShowing()){
			View viewSelect = getLayoutInflater().inflate(R.layout.set_avater_popupwindow, null);
			mPopWin = new CustomPopupWindow(viewSelect, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this);
			mPopWin.showAtLocation(img, Gravity.CENTER, 0, 0);
			// 照相
			viewSelect.findViewById(R.id.invoke_camera).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					mPopWin.dismiss();
					
					// The camera writes into AVATER_PATH on external storage, so without mounted
					// media the user only gets a toast.
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(DivingLogAddActivity.this, R.string.insert_external_card, Toast.LENGTH_SHORT).show();
					}else{
						File avaterDir = new File(AVATER_PATH);
						if(!avaterDir.exists()){
							avaterDir.mkdirs();
						}
						// The name comes from the current second, so two shots within the same
						// second get the same file name.
						sdcardTempFile = new File(avaterDir, generateTempPhotoFileName()); 
						
						Intent onCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write to this file, which is why the
						// TAKE_PHOTO branch ignores the result intent's data.
						onCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
						DivingLogAddActivity.this.startActivityForResult(onCameraIntent, TAKE_PHOTO);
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
					DivingLogAddActivity.this.startActivityForResult(intentFromGallery, SELECT_PHOTO);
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
		// The quoted text is copied literally, and the date fields follow the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(PHOTO_DATE_FORMAT);
		return dateFormat.format(date) + ".png";
	}
	
	/**
	 * 剪切获取的图片
	 * @Title: setCropImageIntent 
	 * @param @param data
	 * @return void
	 */
	public void setCropImageIntent(Uri data) {
		// The 4:3 aspect extras match the 480 by 360 output size, so the crop frame is not
		// stretched.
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
		// Every crop writes to the same fixed cropFile, replacing the previous one.
		uritempFile = Uri.parse("file:///"+cropFile);
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		
		// A device with no crop app throws here; the pick is then dropped and the form stays.
		try{
			startActivityForResult(intent, CROP_PHOTO);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop leaves the earlier state alone, so an earlier crop
		// stays ready to send.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case TAKE_PHOTO:
			// This depends on sdcardTempFile set by the camera click or restored in onCreate; a
			// null value would throw here.
			setCropImageIntent(Uri.fromFile(sdcardTempFile));
			break;
		case SELECT_PHOTO:
			// The gallery returns the chosen image's URI in the result data.
			setCropImageIntent(data.getData());
			break;
		case CROP_PHOTO:
			// Removes the camera original, if there is one, now that the cropped copy is on disk.
			if(sdcardTempFile != null && sdcardTempFile.exists()){
				sdcardTempFile.delete();
			}
			prompt.setVisibility(View.GONE);
			img.setImageURI(uritempFile);
			mIsUpload = true;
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
		// Compresses the bitmap as PNG into a new timestamped file that replaces sdcardTempFile.
		// It returns true only if the stream was written and closed without an exception.
		boolean isSaveSuccess = false;
		sdcardTempFile = new File(AVATER_PATH, generateTempPhotoFileName());
		if(sdcardTempFile.exists()){
			sdcardTempFile.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(sdcardTempFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);  //转换成png格式的图片
			fos.flush();
			fos.close();
			isSaveSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSaveSuccess;
	}
}
