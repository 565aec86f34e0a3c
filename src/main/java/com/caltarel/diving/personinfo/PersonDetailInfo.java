/*
 * Shows and edits the signed-in user's profile: onCreate asks the server for it, and the JSON
 * reply fills the rows. Each change goes back through NetProxyManager with only the changed field
 * non-null. Server replies reach mHandler, which routes them by message type to parsePersonInfo or
 * parseSetPersonInfo. A new avatar runs camera or gallery, then the crop activity, then a PNG
 * written to one fixed file, then an upload; sdcardTempFile carries the camera file through these
 * steps. Nickname and signature are edited in SetPersonInfo and read back in onActivityResult,
 * while gender, birthday and city are edited here through a popup, a date dialog, a city dialog or
 * a location fix.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.CityDialog;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.LogUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonDetailInfo extends Activity implements View.OnClickListener {
	
	/**
	 * Log tag used when a server reply fails to parse.
	 */
	private final String TAG = PersonDetailInfo.class.getSimpleName();
	
	private ImageView mBackBtn;
	
	private LinearLayout mNicknameItem;
	private TextView mNickname;
	
	private LinearLayout mGenderItem;
	private TextView mGender;
	
	private LinearLayout mAgeItem;
	private TextView mAge;
	
	private LinearLayout mAddressItem;
	private TextView mAddress;
	
	private LinearLayout mSignatureItem;
	private TextView mPersonalSignature;
	
	/**
	 * mPopWin is rebuilt on every avatar tap while it is not showing, whereas mSexPopWin is built
	 * once and reused, so its radio selection carries over between openings.
	 */
	private CustomPopupWindow mPopWin;
	private CustomPopupWindow mSexPopWin;
	
	/**
	 * File the camera writes into; null until the first camera pick, and deleted once the crop
	 * result arrives.
	 */
	private File sdcardTempFile;
	
	/**
	 * Cropped bitmap shown in the avatar view; kept so onDestroy can recycle it.
	 */
	private Bitmap avaterBitmap = null;
	
	
	/**
	 * 拍照
	 */
	private final static int TAKE_PHOTO = 1000;
	
	/**
	 * 从相册中选择
	 */
	private final static int SELECT_PHOTO = 1001;
	
	/**
	 * 裁剪照片
	 */
	private final static int CROP_PHOTO = 1002;
	
	/**
	 * 昵称
	 */
	private final static int NICKNAME = 1003;
	
	/**
	 * 个性签名
	 */
	private final static int PERSONALITY = 1004;
	
	//照片存放路径
	private static final String AVATER_PATH = Environment.getExternalStorageDirectory() + "/qiancheng/";
	
	//照片名字格式
	private static final String PHOTO_DATE_FORMAT ="'AVATER'_yyyyMMdd_HHmmss";
	
	private ImageView mUserAvater;
	
	private DatePickerDialog mDatePickerDialog;
	private CityDialog mCityDialog;
	/**
	 * Server gender code, null until the profile loads; "SX01" is shown as male and "SX02" as
	 * female.
	 */
	private String sexId;
	
	private BaseApplication mApplication;
	
	/**
	 * Created in initView and started on each auto-location tap; the listener stops it on its
	 * first callback, so the 1000 ms scan span yields one reading per tap.
	 */
	private LocationClient mLocationClient = null;
	
	private BDLocationListener myListener = new MyLocationListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_detail_info);
		// A screen recreated while the camera was in front gets its camera file back.
		if(savedInstanceState != null && savedInstanceState.containsKey("sdcardTempFile")){
			sdcardTempFile = new File(savedInstanceState.getString("sdcardTempFile"));
		}
		// initData sets mApplication, which every update call in the click handlers and the
		// location listener reads for the token, so it must run here before any tap.
		initView();
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a camera pick sets the file, so only then is its path saved for onCreate to
		// restore.
		if(sdcardTempFile != null){
			outState.putString("sdcardTempFile", sdcardTempFile.getPath());
		}
	}

	private void initView() {
		mBackBtn = (ImageView)findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mUserAvater = (ImageView)findViewById(R.id.person_avater);
		mUserAvater.setOnClickListener(this);
		
		mNicknameItem = (LinearLayout)findViewById(R.id.nickname_item);
		mNicknameItem.setOnClickListener(this);
		mNickname = (TextView)findViewById(R.id.nickname);
		
		mGenderItem = (LinearLayout)findViewById(R.id.gender_item);
		mGenderItem.setOnClickListener(this);
		mGender = (TextView)findViewById(R.id.gender);
		
		mAgeItem = (LinearLayout)findViewById(R.id.age_item);
		mAgeItem.setOnClickListener(this);
		mAge = (TextView)findViewById(R.id.age);
		
		mAddressItem = (LinearLayout)findViewById(R.id.address_item);
		mAddressItem.setOnClickListener(this);
		mAddress = (TextView)findViewById(R.id.address);
		
		mSignatureItem = (LinearLayout)findViewById(R.id.signature_item);
		mSignatureItem.setOnClickListener(this);
		mPersonalSignature = (TextView)findViewById(R.id.personal_signature);
		
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener is registered and the options set before anything can call start().
		mLocationClient.registerLocationListener(myListener);
		
		initLocation();
		findViewById(R.id.auto_location).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initData() {
		mApplication = (BaseApplication)getApplication();
		// The reply comes back on mHandler as MSG_PERSONAL_INFO and is applied by parsePersonInfo.
		NetProxyManager.getInstance().toGetPersonalInfo(mHandler, mApplication.getmTokenId(), null);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One Intent serves both the nickname and signature cases; every other case ignores it.
		Intent nickNameIntent = new Intent();
		switch(id) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.person_avater:
				// A tap while the popup is showing does nothing; otherwise a fresh popup view and
				// fresh listeners are built.
				if(mPopWin == null || !mPopWin.isShowing()) {
					View view = getLayoutInflater().inflate(R.layout.set_avater_popupwindow, null);
					mPopWin = new CustomPopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this);
					mPopWin.showAsDropDown(mUserAvater);
					
					//照相
					View.OnClickListener invokeCameraClick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPopWin.dismiss();
							// The camera output goes under AVATER_PATH on external storage, so
							// without mounted storage the user only gets a toast.
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								File dir = new File(AVATER_PATH);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								sdcardTempFile = new File(dir, generateTempPhotoFileName());
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// With EXTRA_OUTPUT the camera writes into the file, so the
								// TAKE_PHOTO result reads sdcardTempFile rather than the returned
								// Intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
								startActivityForResult(intent, TAKE_PHOTO);
							}else {
								Toast.makeText(PersonDetailInfo.this, R.string.insert_external_card, Toast.LENGTH_SHORT).show();
							}
						}
					};
					view.findViewById(R.id.invoke_camera).setOnClickListener(invokeCameraClick);
					
					//相册选择
					View.OnClickListener selectFromGallery = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mPopWin.dismiss();
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*");
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, SELECT_PHOTO);
						}
					};
					view.findViewById(R.id.select_from_gallery).setOnClickListener(selectFromGallery);
				}
				break;
			case R.id.auto_location:
				// Results arrive in MyLocationListener, which stops the client after one reading.
				mLocationClient.start();
				break;
			case R.id.nickname_item:
				//昵称
				nickNameIntent.setClass(this, SetPersonInfo.class);
				nickNameIntent.putExtra("requestCode", NICKNAME);
				nickNameIntent.putExtra("id", SetPersonInfo.NICKAME);
				nickNameIntent.putExtra("name", getResources().getString(R.string.nickname));
				nickNameIntent.putExtra("content", mNickname.getText().toString());
				startActivityForResult(nickNameIntent, NICKNAME);
				break;
			case R.id.gender_item:
				if(mSexPopWin == null || !mSexPopWin.isShowing()) {
					if(mSexPopWin == null) {
						View view = getLayoutInflater().inflate(R.layout.sex_popupwindow, null);
						mSexPopWin = new CustomPopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, this);
						final RadioGroup sexGroup = (RadioGroup)view.findViewById(R.id.sexGroup);
						final RadioButton male = (RadioButton)view.findViewById(R.id.male);
						RadioButton female = (RadioButton)view.findViewById(R.id.female);
						// Preselects from the loaded code: "SX02" checks female; null, "SX01" or
						// anything else checks male.
						if("SX02".equals(sexId)) {		//如果性别为女
							female.setChecked(true);
						}else {							//一般默认为男
							male.setChecked(true);
						}
						
						view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSexPopWin.dismiss();
								int btnId = sexGroup.getCheckedRadioButtonId();
								// An unchanged choice returns before any network call. Example:
								// sexId "SX01" with female checked sets "SX02", shows female and
								// sends an update.
								if(btnId == male.getId()) {
									//男
									if("SX01".equals(sexId)) {
										return;
									}else {
										sexId = "SX01";
										mGender.setText(R.string.male);
									}
								}else {
									//女
									if("SX02".equals(sexId)) {
										return;
									}else {
										sexId = "SX02";
										mGender.setText(R.string.female);
									}
								}
								// The sex value sits in the second field slot after the token; the
								// birthday and city updates elsewhere use the third and fourth
								// slots, and each call leaves the rest null.
								NetProxyManager.getInstance().toUpdatePersonalInfo(mHandler, mApplication.getmTokenId(), null, sexId, null, null, null);
							}
						});
						
						view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSexPopWin.dismiss();
							}
						});
					}
					mSexPopWin.showAtLocation(mGenderItem, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
				}
				break;
			case R.id.age_item:
				// Built once with today's date as its start; later taps reuse the same dialog.
				if(mDatePickerDialog == null) {
					Calendar calendar = Calendar.getInstance(); 
					DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() { 
						 
						@Override 
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// monthOfYear counts from zero, hence the +1; month index 2 and day 7
							// become "-03-07" after the year.
							String date = new StringBuilder().append(year).append("-").append(getDayOrMonth(monthOfYear + 1)).append("-").append(getDayOrMonth(dayOfMonth)).toString();
							// The label is set without waiting for the reply; parseSetPersonInfo
							// only shows a toast on failure and never resets it.
							NetProxyManager.getInstance().toUpdatePersonalInfo(mHandler, mApplication.getmTokenId(), null, null, date, null, null);
							mAge.setText(date);
						} 
					};
					mDatePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, onDateSetListener, 
									calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				}
				if(!mDatePickerDialog.isShowing()) {
					mDatePickerDialog.show();
				}
				break;
			case R.id.address_item:
				// A new CityDialog and listener are created on every tap.
				CityDialog.InputListener listener = new CityDialog.InputListener() {
					@Override
					public void getText(String str) {
						mAddress.setText(str);
						NetProxyManager.getInstance().toUpdatePersonalInfo(mHandler, mApplication.getmTokenId(), null, null, null, str, null);
					}
				};
				mCityDialog = new CityDialog(this, listener);
				mCityDialog.setTitle(R.string.district);
				mCityDialog.show();
				break;
			case R.id.signature_item:
				//个性签名
				nickNameIntent.setClass(this, SetPersonInfo.class);
				nickNameIntent.putExtra("id", SetPersonInfo.PERSONALITY);
				nickNameIntent.putExtra("name", getResources().getString(R.string.personal_signature));
				nickNameIntent.putExtra("content", mPersonalSignature.getText().toString());
				nickNameIntent.putExtra("requestCode", PERSONALITY);
				startActivityForResult(nickNameIntent, PERSONALITY);
				break;
		}
	}
	
	public String generateTempPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(PHOTO_DATE_FORMAT);
		return dateFormat.format(date) + ".jpg";
	}
	
	public void setCropImageIntent(Uri uri) {
		// Requests a square 118 by 118 crop returned inline ("return-data"), which the CROP_PHOTO
		// branch reads from the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 118);
		intent.putExtra("outputY", 118);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		// A device with no crop app throws here; the pick is then dropped and the screen stays.
		try{
			startActivityForResult(intent, CROP_PHOTO);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through and leave every row unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case TAKE_PHOTO:
					setCropImageIntent(Uri.fromFile(sdcardTempFile));
					break;
				case SELECT_PHOTO:
					// The gallery hands back a content URI, which goes straight to the crop step.
					setCropImageIntent(data.getData());
					break;
				case CROP_PHOTO:
					// Once the crop result is in, the camera file is no longer needed; only the
					// bitmap is kept.
					if(null != sdcardTempFile) {  
	                    if(sdcardTempFile.exists()) {  
	                        sdcardTempFile.delete();  
	                    }  
	                }
					avaterBitmap = (Bitmap)data.getParcelableExtra("data");
					// The bitmap is written to the fixed userAvater.png, the same path the upload
					// reads, so each new avatar overwrites the last.
					if(saveBitmap(avaterBitmap)) {
						//保存成功，上传头像
						NetProxyManager.getInstance().toUploadHeader(this, mApplication.getmTokenId(), AVATER_PATH + "userAvater.png");
						mUserAvater.setImageBitmap(avaterBitmap);
					}else {
						ToastUtil.showShort(this, R.string.set_avater_fail);
					}
					break;
				case NICKNAME:
					mNickname.setText(data.getStringExtra("nickname"));
					break;
				case PERSONALITY:
					mPersonalSignature.setText(data.getStringExtra("personality"));
					break;
			}
		}
	}
	
	/**
	 * Pads to two digits for the date string: 7 gives "07", 12 stays "12".
	 */
	private String getDayOrMonth(int data) {
		return data < 10 ? "0" + data : "" + data;
	}
	
	private boolean saveBitmap(Bitmap bitmap) {
		File file = new File(AVATER_PATH, "userAvater.png");
		// Creates AVATER_PATH when the camera branch never did, such as after a gallery pick.
		file.getParentFile().mkdirs();
		boolean success = false;
		if(file.exists()) {
			file.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 90 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// Becomes true only after write, flush and close all finish without an exception.
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	private void parsePersonInfo(String result) {
		// Both reply functions treat the strings "Error 1" and "Error 2" as network failures; any
		// other text is parsed as JSON with "success", "msg" and "obj".
		if("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		}else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}else {
					JSONObject obj = json.getJSONObject("obj");
					// Every field is optional; a missing key leaves that row as it was. The icon
					// value is a relative path appended to the server base.
					if(obj.has("icon")) {
						ImageManager.loadImage(("http://www.app-host.example/" + obj.getString("icon")), mUserAvater, R.drawable.default_avatar);
					}
					if(obj.has("nickname")) {
						mNickname.setText(obj.getString("nickname"));
					}
					if(obj.has("sex")) {
						sexId = obj.getString("sex");
						// Any code other than "SX01" is shown as female.
						mGender.setText("SX01".equals(sexId) ? R.string.male : R.string.female);
					}
					if(obj.has("birthday")) {
						// The server birthday passes through DateUtil.stringToStr before display.
						mAge.setText(DateUtil.stringToStr(obj.getString("birthday")));
					}
					if(obj.has("city")) {
						mAddress.setText(obj.getString("city"));
					}
					if(obj.has("personality")) {
						mPersonalSignature.setText(obj.getString("personality"));
					}
				}
			}catch(Exception ex) {
				// A parse error logs its message; rows already set before the failure keep their
				// new values.
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * Only reports failure; on success the row was already updated by the caller, so nothing more
	 * happens.
	 */
	private void parseSetPersonInfo(String result) {
		if("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
		}else {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success) {
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
				}
			}catch(Exception ex) {
				LogUtil.e(TAG, ex.getMessage());
			}
		}
	}
	
	/**
	 * Built during field initialization on the main thread, so handleMessage runs on the UI thread
	 * and the parse methods may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MessageContants.MSG_PERSONAL_INFO:		//加载个人信息结果
					String person = (String)msg.obj;
					parsePersonInfo(person);
					break;
					
				case MessageContants.MSG_UPDATE_PERSONAL_INFO:		//修改个人信息结果
					String setResult = (String)msg.obj;
					parseSetPersonInfo(setResult);
					break;
			}
		}
	};
	
	/**
	 * 配置百度定位参数
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式
		option.setCoorType("bd09ll");//返回百度经纬度坐标系
		int span = 1000;
		option.setScanSpan(span);//定位请求间隔，单位ms
		option.setIsNeedAddress(true);//需要地址信息
		option.setOpenGps(true);//使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);//需要位置语义化结果
		option.setIsNeedLocationPoiList(true);//需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			//Receive Location
			mLocationClient.stop();
			// The coordinates are stored on the application object before the error check, so a
			// failed fix overwrites them too.
			BaseApplication.getInstance().lang = location.getLongitude();
			BaseApplication.getInstance().lat = location.getLatitude();
			Address addr = location.getAddress();
			
			// These three types are reported as failures; every other type is treated as a fix
			// with an address.
			if(location.getLocType() == BDLocation.TypeServerError){
		    	ToastUtil.showLong(getApplicationContext(), "服务端网络定位失败");
		    }else if(location.getLocType() == BDLocation.TypeNetWorkException){
		    	ToastUtil.showLong(getApplicationContext(), "网络不同导致定位失败，请检查网络是否通畅");
		    }else if(location.getLocType() == BDLocation.TypeCriteriaException){
		    	ToastUtil.showLong(getApplicationContext(), "无法获取有效定位依据导致定位失败");
		    }else{
		    	StringBuffer stringBuffer = new StringBuffer(256);
		        stringBuffer.append(addr.country);
		        stringBuffer.append("-");
		        String province = addr.province;
		        stringBuffer.append(province);        
		        // Builds country-province, then adds the city when it differs from the province,
		        // otherwise the district when non-empty. Example: province and city equal gives
		        // country-province-district; a null province also takes the district branch.
		        if(province != null && !province.equals(addr.city)) {
		        	stringBuffer.append("-");
		            stringBuffer.append(addr.city);
		        }else {
		        	String district = addr.district;
		            if(district != null && district.length() > 0) {
		            	stringBuffer.append("-");
		                stringBuffer.append(district);
		            }
		        }
		        mAddress.setText(stringBuffer.toString());
		        // Sent in the same city slot as a CityDialog choice.
		        NetProxyManager.getInstance().toUpdatePersonalInfo(mHandler, mApplication.getmTokenId(), null, null, null, stringBuffer.toString(), null);
		    }
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps a recycled bitmap from being recycled twice.
		if(avaterBitmap != null && !avaterBitmap.isRecycled()) {
			avaterBitmap.recycle();
			avaterBitmap = null;
		}
	}
}
