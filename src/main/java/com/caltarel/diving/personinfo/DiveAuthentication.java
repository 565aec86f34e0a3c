/*
 * Shows and edits one diving certificate: its issuing organization, rank, date and photos of both
 * sides of the card. On start it asks the server for the organization list and fills the fields
 * from intent extras; when an organization code is present, it also asks for that organization's
 * ranks. Every server reply comes back through mHandler and is parsed there. A photo comes from
 * the camera or the gallery and then goes through a 4:3 crop written to a fixed file per side;
 * only after that crop does the side count as new. Saving checks the required fields, shows a wait
 * dialog and posts everything, and a successful reply closes the screen with RESULT_OK.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.Manager.ImageManager;
import com.caltarel.diving.R;
import com.caltarel.diving.bean.AuthenticationOrganizationBean;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so every tappable row, button and photo is routed through
 * the single onClick switch by view id.
 */
public class DiveAuthentication extends Activity implements View.OnClickListener{
	private final String TAG = DiveAuthentication.class.getSimpleName();
	private ImageView mBcakBtn;
	private TextView mSaveBtn;
	private LinearLayout mDiveAuthenticationOrganizationItem;
	private TextView mDiveAuthenticationOrganization;
	private LinearLayout mDiveAuthenticationRankItem;
	private TextView mDiveAuthenticationRank;
	private LinearLayout mDiveAuthenticationTimeItem;
	private TextView mDiveAuthenticationTime;
	private ImageView mDivingLicenseFront;
	private ImageView mDivingLicenseBack;
	/**
	 * Camera-or-gallery chooser, kept so that a second tap while it is showing does not open
	 * another one.
	 */
	private CustomPopupWindow mPopWin;
	private BaseApplication mApplication;
	
	private DatePickerDialog mDatePickerDialog;

	/**
	 * Id of the chosen organization; it is required before saving and is the key for the rank
	 * request.
	 */
	private String orgCode;
	/**
	 * Id of the chosen rank; it is reset to null when the organization changes, so the next rank
	 * reply fills it with its first entry.
	 */
	private String levelCode;
	/**
	 * Certificate date as shown and as sent; the picker writes it as year, two-digit month and
	 * two-digit day joined by dashes.
	 */
	private String authDateStr;

	private WaitDialog mWaitDialog;
	
	/**
	 * Shared folder on external storage for camera shots and the two cropped card images; it is
	 * evaluated once, when the class loads.
	 */
	private static final String AVATER_PATH = Environment.getExternalStorageDirectory() + "/qiancheng/";
	/**
	 * Fixed crop targets, one per side; each new crop overwrites the previous file of its side.
	 */
	private String rightSideFile = AVATER_PATH + "frontFile.jpg";
	private String reverseSideFile = AVATER_PATH + "backFile.jpg";
	/**
	 * Set only when a crop result for that side arrives; they decide whether save sends that
	 * side's file path.
	 */
	private boolean mIsFront = false;
	private boolean mIsBack = false;
	/**
	 * Each organization reply appends to the organization list, while each successful rank reply
	 * clears and refills the rank list.
	 */
	private List<AuthenticationOrganizationBean> mAuthenticationOrganizations;
	private List<AuthenticationOrganizationBean> mAuthenticationOrganizationRanks;
	/**
	 * Organization and rank popups, kept so that a second one is not opened while one is showing.
	 */
	private CustomPopupWindow mOCPopWin;
	private CustomPopupWindow mLVPopWin;
	
	/**
	 * Receives server replies keyed by message code, with msg.obj holding the raw reply text.
	 * Built with the no-argument constructor, it delivers on the looper of the thread that creates
	 * the activity, which is where the parse methods update the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// organization list
			case MessageContants.MSG_AUTHENTICATE_ORGANIZATION:
				parseAuthenticateOrganizationInfo((String) msg.obj);
				break;
			// certificate update result
			case MessageContants.MSG_UPATE_CERTIFICATE_INFO:
				// The dialog exists only after a save was started, so it is checked before being
				// dismissed.
				if (mWaitDialog != null && mWaitDialog.isShowing()) {
					mWaitDialog.dismiss();
				}
				parseUpdateCertificate((String) msg.obj);
				break;
			// rank list of the chosen organization
			case MessageContants.MSG_DIVING_RANK:
				parseAuthenticateOrganizationInfoRank((String)msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * False shows the certificate read-only, with no save button and no click listeners on the
	 * fields; it defaults to true when the extra or the whole bundle is missing.
	 */
	private boolean IsEdit;
	/**
	 * Certificate id from the extras, passed unchanged to the update call; it stays null when none
	 * is given.
	 */
	private String mId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dive_authentication);
		// is_edite must be read before initView, because initView hides the save button and
		// attaches listeners based on it.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!= null){
			IsEdit = bundle.getBoolean("is_edite",true);
		}else{
			IsEdit = true;
		}
		initView();
		initData();
		
		// Runs after initView because it writes into the views found there.
		if(null != bundle){
			parseCertificateInfo(bundle);
		}
		// A screen recreated while the camera was in front gets its camera file back.
		if(savedInstanceState != null && savedInstanceState.containsKey("sdcardTempFile")){
			sdcardTempFile = new File(savedInstanceState.getString("sdcardTempFile"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the pending camera file path so that onCreate can rebuild it after recreation.
		if(sdcardTempFile != null){
			outState.putString("sdcardTempFile", sdcardTempFile.getPath());
		}
	}

	private void initView(){
		mBcakBtn = (ImageView) findViewById(R.id.back_btn);
		mBcakBtn.setOnClickListener(this);
		
		mSaveBtn = (TextView) findViewById(R.id.save_btn);
		if(!IsEdit){
			mSaveBtn.setVisibility(View.GONE);
		}else{
			mSaveBtn.setVisibility(View.VISIBLE);
		}
		mDiveAuthenticationOrganizationItem = (LinearLayout) findViewById(R.id.dive_authentication_organization_item);
		mDiveAuthenticationOrganization = (TextView) findViewById(R.id.dive_authentication_organization);
		mDiveAuthenticationRankItem = (LinearLayout) findViewById(R.id.dive_authentication_rank_item);
		mDiveAuthenticationRank = (TextView) findViewById(R.id.dive_authentication_rank);
		mDiveAuthenticationTimeItem = (LinearLayout) findViewById(R.id.dive_authentication_time_item);
		mDiveAuthenticationTime = (TextView) findViewById(R.id.dive_authentication_time);
		mDivingLicenseFront = (ImageView) findViewById(R.id.diving_license_front);
		mDivingLicenseBack = (ImageView) findViewById(R.id.diving_license_back);
		mApplication = (BaseApplication) getApplication();
		mAuthenticationOrganizations = new ArrayList<AuthenticationOrganizationBean>();
		mAuthenticationOrganizationRanks = new ArrayList<AuthenticationOrganizationBean>();
		
		// Listeners are attached only in edit mode, so in read-only mode taps on the rows and
		// photos do nothing.
		if(IsEdit){
			mSaveBtn.setOnClickListener(this);
			mDiveAuthenticationOrganizationItem.setOnClickListener(this);
			mDiveAuthenticationRankItem.setOnClickListener(this);
			mDiveAuthenticationTimeItem.setOnClickListener(this);
			mDivingLicenseFront.setOnClickListener(this);
			mDivingLicenseBack.setOnClickListener(this);
		}
	}
	
	/**
	 * Starts the organization request; the reply comes back as MSG_AUTHENTICATE_ORGANIZATION.
	 */
	private void initData() {
		NetProxyManager.getInstance().toGetAuthenticateOrganization(mHandler,
				mApplication.getmTokenId());

	}

	/**
	 * Parses the organization reply into mAuthenticationOrganizations. The two sentinel strings
	 * mark a failed request and show the network error, and a reply with success false shows its
	 * msg. Otherwise each entry of obj becomes one bean, with id and name set only if present. A
	 * JSON error is logged and keeps whatever was added before it.
	 */
	private void parseAuthenticateOrganizationInfo(String result) {

		if ((!"Error 2".equals(result))
				&& (!"Error 1".equals(result))) {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
					return;
				}
				JSONArray jsonArray = json.getJSONArray("obj");
				for (int i = 0; i < jsonArray.length(); i++) {
					AuthenticationOrganizationBean authenticationOrganization = new AuthenticationOrganizationBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if(jsonObject.has("id")){
						authenticationOrganization.setId(jsonObject.getString("id"));
					}
					if(jsonObject.has("name")){
						authenticationOrganization.setName(jsonObject.getString("name"));
					}
					mAuthenticationOrganizations.add(authenticationOrganization);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} else {
			ToastUtil.showLong(this, R.string.network_error);
		}
	}
	
	/**
	 * Parses the rank reply. Here id and name are read without a has check, so an entry missing
	 * either throws into the catch and leaves the list partly refilled. The list is cleared only
	 * after success is confirmed, so a refused reply keeps the previous ranks.
	 */
	private void parseAuthenticateOrganizationInfoRank(String result) {

		if ((!"Error 2".equals(result))
				&& (!"Error 1".equals(result))) {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
					return;
				}
				JSONArray jsonArray = json.getJSONArray("obj");
				mAuthenticationOrganizationRanks.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					AuthenticationOrganizationBean authenticationOrganization = new AuthenticationOrganizationBean();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					authenticationOrganization.setId(jsonObject
							.getString("id"));
					authenticationOrganization.setName(jsonObject
							.getString("name"));
					// The first rank becomes the choice only when none is set, for example after
					// an organization change has nulled levelCode; a rank passed in the extras is
					// kept.
					if(i == 0){
						if(null == levelCode || levelCode.length() <= 0){
							levelCode = jsonObject.getString("id");
							mDiveAuthenticationRank.setText(jsonObject
									.getString("name"));
						}
					}
					if(jsonObject.has("pid")){
						authenticationOrganization.setPid(jsonObject.getString("pid"));
					}
					mAuthenticationOrganizationRanks.add(authenticationOrganization);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		} else {
			ToastUtil.showLong(this, R.string.network_error);
		}
	}


	/**
	 * Fills the screen from the extras of an existing certificate, and each key is optional. A
	 * present orgCode also triggers the rank request, so the rank list is ready for the picker.
	 * The two photo extras are appended to a fixed base address and loaded into the image views.
	 */
	private void parseCertificateInfo(Bundle bundle) {
		if(bundle.containsKey("id")){
			mId = bundle.getString("id");
		}
		if (bundle.containsKey("orgCodeZh")) {
			mDiveAuthenticationOrganization
					.setText(bundle.getString("orgCodeZh"));
		}
		if (bundle.containsKey("orgCode")) {
			orgCode = bundle.getString("orgCode");
			NetProxyManager.getInstance().toGetAuthenticateOrganizationLV(
					mHandler, orgCode, mApplication.getmTokenId());
		}
		if (bundle.containsKey("levelCode")) {
			levelCode = bundle.getString("levelCode");
		}
		if (bundle.containsKey("levelCodeZh")) {
			mDiveAuthenticationRank.setText(bundle
					.getString("levelCodeZh"));
		}
		// DateUtil converts the passed date into the text kept in authDateStr, which is also what
		// save sends.
		if (bundle.containsKey("authDate")) {
			authDateStr = DateUtil
					.stringToStr(bundle.getString("authDate"));
			mDiveAuthenticationTime.setText(authDateStr);
		}
		if (bundle.containsKey("rightSide")) {
			ImageManager.loadImage(
					"http://www.diving.example/"
							+ bundle.getString("rightSide"),
					mDivingLicenseFront);
		}
		if (bundle.containsKey("reverseSide")) {
			ImageManager.loadImage(
					"http://www.diving.example/"
							+ bundle.getString("reverseSide"),
					mDivingLicenseBack);
		}

	}
	
	/**
	 * On success it reports RESULT_OK to the caller and closes; a refusal shows the server msg and
	 * keeps the screen open for another try.
	 */
	private void parseUpdateCertificate(String result){
		if ((!"Error 2".equals(result))
				&& (!"Error 1".equals(result))) {
			try {
				JSONObject json = new JSONObject(result);
				boolean success = json.getBoolean("success");
				if(!success){
					String msg = json.getString("msg");
					ToastUtil.showShort(this, msg);
					return;
				}
				setResult(RESULT_OK);
				finish();
			} catch (Exception ex) {
				Log.i(TAG, ex.getMessage());
			}
		} else {
			ToastUtil.showLong(this, R.string.network_error);
		}
	}

	/**
	 * The dialog is built once, starting on today's date, and then reused, so its picker keeps its
	 * own date between openings.
	 */
	private void setDate() {
		if(mDatePickerDialog == null){
			Calendar calendar = Calendar.getInstance();
			mDatePickerDialog = new DatePickerDialog(
					DiveAuthentication.this, DatePickerDialog.THEME_HOLO_LIGHT, 
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1; picking month index 2 and
							// day 7 gives the parts 03 and 07.
							authDateStr = new StringBuilder().append(year)
									.append("-")
									.append(getDayOrMonth(monthOfYear + 1))
									.append("-")
									.append(getDayOrMonth(dayOfMonth)).toString();
							mDiveAuthenticationTime.setText(authDateStr);
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}
			if(!mDatePickerDialog.isShowing()){
				mDatePickerDialog.show();
			}
	}

	/**
	 * Pads to two digits, so 3 becomes 03 and 12 stays 12.
	 */
	private String getDayOrMonth(int data) {
		return (data < 10) ? "0" + data : "" + data;
	}

	/**
	 * Routes every click by view id; in read-only mode only the back button has this listener.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_btn:
			// Organization, date and both photos are required here. The rank is sent as it stands.
			if (null == orgCode || orgCode.length() == 0) {
				ToastUtil.showShort(this, R.string.authentication_null);
				break;
			}
			if (null == authDateStr || authDateStr.length() == 0) {
				ToastUtil.showShort(this, R.string.auth_date_null);
				break;
			}
			if (null == mDivingLicenseFront.getDrawable() && !mIsFront) {
				ToastUtil.showShort(this, R.string.right_side_file_null);
				break;
			}
			if (null == mDivingLicenseBack.getDrawable() && !mIsBack) {
				ToastUtil.showShort(this, R.string.reverse_side_file_null);
				break;
			}

			// The wait dialog is created on the first save and then reused, and the certificate
			// reply dismisses it.
			if (mWaitDialog == null) {
				mWaitDialog = new WaitDialog(this, R.string.uploading_data);
			}
			mWaitDialog.show();
			// Sends a side's fixed path only when a crop was written there on this screen.
			NetProxyManager.getInstance().updateCertificateInfo(mHandler,
					mApplication.getmTokenId(), mId, orgCode, levelCode,
					authDateStr, mIsFront ? rightSideFile : null, mIsBack ? reverseSideFile : null);
			break;
		case R.id.dive_authentication_organization_item:
			// A list with one entry or none is treated as not loaded and shows a connection toast
			// instead of the popup.
			if(mAuthenticationOrganizations.size() <= 1){
				ToastUtil.showShort(this, R.string.connect_failuer_toast);
				break;
			}
			if(null != mOCPopWin && mOCPopWin.isShowing())
				break;
			View inflate = getLayoutInflater().inflate(R.layout.authentication_popupwindow, null);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int h = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Up to four rows wrap their content, while more rows cap the height at two thirds of
			// the screen width; a 1080 px wide screen gives a 720 by 720 popup that scrolls.
			if(mAuthenticationOrganizations.size() > 4){
				h = dm.widthPixels*2/3;
			}
			mOCPopWin = new CustomPopupWindow(inflate, dm.widthPixels*2/3, h, this);
			ListView listview= (ListView) inflate.findViewById(R.id.authenticationList);
			listview.setAdapter(new AuthenticationAdapter(mAuthenticationOrganizations));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only a different id changes anything: the rank is cleared and refetched so
					// its first entry is picked again, and the new name is shown. Picking the
					// current organization just closes the popup.
					AuthenticationOrganizationBean authenticationOrganizationBean = mAuthenticationOrganizations.get(position);
					if(null != authenticationOrganizationBean.getId() && 
							! authenticationOrganizationBean.getId().equals(orgCode)){
						orgCode = authenticationOrganizationBean.getId();
						levelCode = null;
						NetProxyManager.getInstance().toGetAuthenticateOrganizationLV(
								mHandler, orgCode, mApplication.getmTokenId());
						mDiveAuthenticationOrganization.setText(authenticationOrganizationBean.getName());
					}
					mOCPopWin.dismiss();
				}
			});
			mOCPopWin.showAtLocation(mDiveAuthenticationOrganizationItem, Gravity.CENTER, 0, 0);
			break;
		case R.id.dive_authentication_rank_item:
			// Ranks need an organization shown first, and the test reads the label rather than
			// orgCode.
			if(null == mDiveAuthenticationOrganization.getText() || mDiveAuthenticationOrganization.getText().toString().length() == 0){
				ToastUtil.showShort(this, R.string.set_authentication);
				break;
			}
			// Uses the same one-entry-or-none rule as the organization list.
			if(mAuthenticationOrganizationRanks.size() <= 1){
				ToastUtil.showShort(this, R.string.authentication_rank_error);
				break;
			}
			if(null != mLVPopWin && mLVPopWin.isShowing()){
				break;
			}
			View inflateLV = getLayoutInflater().inflate(R.layout.authentication_popupwindow, null);
			DisplayMetrics dmLV = getResources().getDisplayMetrics();
			int hLV = ViewGroup.LayoutParams.WRAP_CONTENT;
			if(mAuthenticationOrganizationRanks.size() > 4){
				hLV = dmLV.widthPixels*2/3;
			}
			mLVPopWin = new CustomPopupWindow(inflateLV, dmLV.widthPixels*2/3, hLV, this);
			ListView listviewLV= (ListView) inflateLV.findViewById(R.id.authenticationList);
			listviewLV.setAdapter(new AuthenticationAdapter(mAuthenticationOrganizationRanks));
			listviewLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Sets the rank directly, without comparing it to the current one.
					AuthenticationOrganizationBean authenticationOrganizationBean = mAuthenticationOrganizationRanks.get(position);
					levelCode = authenticationOrganizationBean.getId();
					mDiveAuthenticationRank.setText(authenticationOrganizationBean.getName());
					mLVPopWin.dismiss();
				}
			});
			mLVPopWin.showAtLocation(mDiveAuthenticationRankItem, Gravity.CENTER, 0, 0);
			break;
		case R.id.dive_authentication_time_item:
			setDate();
			break;
		// Both photo views go through setPicture, where the view id picks the front or back
		// request codes.
		case R.id.diving_license_front:
			setPicture(mDivingLicenseFront,id);
			break;
		case R.id.diving_license_back:
			setPicture(mDivingLicenseBack,id);
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Camera output file of the latest shot, also replaced by saveBitmap; it is kept across
	 * recreation through the saved state.
	 */
	private File sdcardTempFile;
	/**
	 * The quoted text is a literal prefix, so names look like AVATER_ followed by date and time
	 * digits.
	 */
	private static final String PHOTO_DATE_FORMAT = "\'AVATER\'_yyyyMMdd_HHmmss";
	/**
	 * TAKE and SELECT results both lead to a crop of the same side, and only CROP results change
	 * the images and flags.
	 */
	private static final int TAKE_FRONT_PHOTO = 1000;
	private static final int TAKE_BACK_PHOTO = 1001;
	private static final int SELECT_FRONT_PHOTO = 1002;
	private static final int SELECT_BACK_PHOTO = 1003;
	private static final int CROP_FRONT_PHOTO = 1004;
	private static final int CROP_BACK_PHOTO = 1005;
	/**
	 * Opens the camera-or-gallery popup over the tapped view unless one is already showing. Both
	 * buttons capture the id: the front view's id picks the front codes, and any other id picks
	 * the back codes.
	 */
	private void setPicture(View view,final int id){
		if(mPopWin == null || !mPopWin.isShowing()){
			View inflate = getLayoutInflater().inflate(R.layout.set_avater_popupwindow, null);
			mPopWin = new CustomPopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, this);
			mPopWin.showAtLocation(view, android.view.Gravity.CENTER, 0, 0);
			inflate.findViewById(R.id.invoke_camera).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPopWin.dismiss();
							// The camera writes into external storage, so without a mounted card
							// the shot is refused; the gallery path has no such check.
							if (!Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED)) {
								Toast.makeText(
										DiveAuthentication.this,
										R.string.insert_external_card,
										Toast.LENGTH_SHORT).show();
								return;
							}
							File file = new File(AVATER_PATH);
							if (!file.exists()) {
								file.mkdirs();
							}
							// The same field is read again in onActivityResult, where the camera
							// result itself carries no file.
							sdcardTempFile = new File(file,
									generateTempPhotoFileName());
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(sdcardTempFile));
							int requestCode ;
							if(id == R.id.diving_license_front){
								requestCode = TAKE_FRONT_PHOTO;
							}else{
								requestCode = TAKE_BACK_PHOTO;
							}
							startActivityForResult(intent, requestCode);
						}
					});
			inflate.findViewById(R.id.select_from_gallery).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mPopWin.dismiss();
							Intent intentFromGallery = new Intent();
							intentFromGallery.setAction(Intent.ACTION_PICK);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							int requestCode ;
							if(id == R.id.diving_license_front){
								requestCode = SELECT_FRONT_PHOTO;
							}else{
								requestCode = SELECT_BACK_PHOTO;
							}
							startActivityForResult(intentFromGallery, requestCode);
						}
					});
		}
	}
	
	/**
	 * Builds the name from the current time to the second, so two shots in the same second get the
	 * same name.
	 */
	public String generateTempPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(PHOTO_DATE_FORMAT);
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Sends the picked or shot image to the system crop action at 4:3, scaled to 600 by 450,
	 * writing JPEG into the fixed file of the side given by requestCode. The target URI is kept in
	 * frontFile or backFile for the crop result, and any code other than CROP_BACK_PHOTO is
	 * treated as the front.
	 */
	public void setCropImageIntent(Uri data, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 450);
		intent.putExtra("scale", true);
		// Gallery picks can reach here without the camera path having created the folder, so it is
		// created before the crop writes into it.
		new File(AVATER_PATH).mkdirs();
		if(CROP_BACK_PHOTO == requestCode){
			backFile = Uri.parse("file:///" + reverseSideFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, backFile);
		}else{
			frontFile = Uri.parse("file:///" + rightSideFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, frontFile);
		}
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		// A device with no crop app throws here; the pick is then dropped and the screen stays.
		try{
			startActivityForResult(intent, requestCode);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}

	private Uri frontFile;
	private Uri backFile;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything but RESULT_OK, such as a cancelled camera, gallery or crop, is ignored and
		// leaves the images and flags unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_FRONT_PHOTO:
				// The camera result carries no data, so the image is the file named before the
				// capture.
				setCropImageIntent(Uri.fromFile(sdcardTempFile),CROP_FRONT_PHOTO);
				break;
			case TAKE_BACK_PHOTO:
				setCropImageIntent(Uri.fromFile(sdcardTempFile),CROP_BACK_PHOTO);
				break;
			case SELECT_FRONT_PHOTO:
				// The gallery result carries the picked image's URI in data.
				setCropImageIntent(data.getData(),CROP_FRONT_PHOTO);
				break;
			case SELECT_BACK_PHOTO:
				setCropImageIntent(data.getData(),CROP_BACK_PHOTO);
				break;
			case CROP_FRONT_PHOTO: {
					// The view reloads the crop from its file, and the flag marks the side as new
					// for save.
					mDivingLicenseFront.setImageURI(frontFile);
					mIsFront = true;
				break;
			}
			case CROP_BACK_PHOTO: {
					mDivingLicenseBack.setImageURI(backFile);
					mIsBack = true;
				break;
			}
			default:
				break;
			}
		}
	}
	

	
	/**
	 * Writes the bitmap as PNG under the given name in AVATER_PATH, replacing any old file, and
	 * makes it the current sdcardTempFile. It returns true when written and false on file or I/O
	 * errors. PNG is lossless, so the quality of 90 has no effect.
	 */
	private boolean saveBitmap(Bitmap bitmap, String name) {
		sdcardTempFile = new File(AVATER_PATH,
				name);
		if (sdcardTempFile.exists()) {
			sdcardTempFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(
					sdcardTempFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Lists bean names for both popups; it holds a reference to the list passed in, so later
	 * changes to that list show up in the adapter.
	 */
	private class AuthenticationAdapter extends BaseAdapter{

		private List<AuthenticationOrganizationBean> mAuthenticationOrganizationBeans;
		public AuthenticationAdapter(List<AuthenticationOrganizationBean> authenticationOrganizationBean){
			mAuthenticationOrganizationBeans = authenticationOrganizationBean;
		}
		@Override
		public int getCount() {
			// A null list shows as empty.
			return (mAuthenticationOrganizationBeans == null)?0:mAuthenticationOrganizationBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return (mAuthenticationOrganizationBeans == null)?null:mAuthenticationOrganizationBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, and the click handlers read the bean from the list by
			// that position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call without using convertView; each row is two
			// thirds of the screen wide and 50 dp high, converted to pixels.
			AuthenticationOrganizationBean authenticationOrganizationBean = mAuthenticationOrganizationBeans.get(position);
			TextView view = (TextView) LayoutInflater.from(DiveAuthentication.this).inflate(R.layout.textview, null);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			DisplayUtil du = new DisplayUtil(DiveAuthentication.this);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dm.widthPixels*2/3, du.dipToPx(50.0F));
			view.setLayoutParams(lp);
			view.setText(authenticationOrganizationBean.getName());
			return view;
		}
		
	}


}
