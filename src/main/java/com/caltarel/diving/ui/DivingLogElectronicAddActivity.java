/*
 * Creates a new electronic dive log, or edits one passed as JSON in the "result" extra; mId stays
 * null for a new log and holds the server id when editing. Pickers fill the date, times, dive type
 * and weather, text fields are read through textOf, and photos are LogBean entries in
 * LogAddAdapter. Saving runs in steps on one handler: first delete any removed server images, then
 * upload the log with its new local images, then return RESULT_OK and finish. Every network call
 * is preceded by showWait, and its reply is checked by parseResult.
 */
package com.caltarel.diving.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.adapter.LogAddAdapter;
import com.caltarel.diving.bean.ElectronicLog;
import com.caltarel.diving.bean.LogBean;
import com.caltarel.diving.customer.WaitDialog;
import com.caltarel.diving.net.MessageContants;
import com.caltarel.diving.net.NetProxyManager;
import com.caltarel.diving.utils.CustomUtils;
import com.caltarel.diving.utils.DateUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加或编辑电子日志，"result"为要编辑的日志详情
 */
public class DivingLogElectronicAddActivity extends Activity implements View.OnClickListener {
	private static final String TAG = DivingLogElectronicAddActivity.class.getSimpleName();
	//从相册选择
	private static final int SELECT_PHOTO = 1001;
	/**
	 * Joined to each server-relative image path so the adapter can load it; the bare path is kept
	 * separately as the original URL.
	 */
	private static final String IMAGE_HOST = "http://www.logbook.example/";
	// 详情中的文本字段和对应的输入框
	private static final String[] KEYS = { "diveAddress", "weatherTemperature", "waterTemperature", "seeing",
			"windPower", "diveHeight", "highGas", "gasStart", "gasEnd", "sumary" };
	/**
	 * Parallel to KEYS: entry i of IDS is the EditText that shows the JSON field KEYS[i], so both
	 * arrays must keep the same length and order.
	 */
	private static final int[] IDS = { R.id.dive_place, R.id.dive_temperature, R.id.dive_water_temperture,
			R.id.dive_seeing, R.id.dive_wind, R.id.dive_deep, R.id.dive_gas, R.id.dive_gas_begin, R.id.dive_gas_end,
			R.id.log_comment };

	/**
	 * Null for a new log. When editing, it holds the log id, which enables deleting removed images
	 * and is sent with the saved log.
	 */
	private String mId;
	/**
	 * The date is required before saving; the in and out times picked here are HH:mm and are
	 * joined to this date only in saveLog.
	 */
	private String mDiveDate;
	private String mInTime;
	private String mOutTime;
	/**
	 * mDiveType and mWeather hold the chosen item's id, while the text views show its name.
	 */
	private String mDiveType;
	private String mWeather;
	private TextView mDateTv, mInTimeTv, mOutTimeTv, mTypeTv, mWeatherTv;
	private LogAddAdapter mAdapter;
	private WaitDialog mWaitDialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			// Both lists share one reply format; msg.what decides which field the chosen item
			// fills.
			case MessageContants.MSG_DIVING_TYPE:
			case MessageContants.MSG_WEATHER:
				dismissWait();
				JSONObject json = parseResult(result);
				if (json != null) {
					showBaseData(json.optJSONArray("obj"), msg.what == MessageContants.MSG_DIVING_TYPE);
				}
				break;
			case MessageContants.MSG_DELETE_LOG_IMG:
				if (parseResult(result) != null) {
					// Clearing the buffer after a successful delete means a later retry of the
					// save will not delete the same images again; the wait dialog stays up through
					// saveLog.
					mAdapter.getDeleteImageUrls().setLength(0);
					saveLog();
				} else {
					dismissWait();
				}
				break;
			case MessageContants.MSG_LOG_ADD_ELECTRONIC:
				dismissWait();
				if (parseResult(result) != null) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_electronic_add_layout);
		mDateTv = (TextView) findViewById(R.id.dive_time);
		mInTimeTv = (TextView) findViewById(R.id.dive_intime);
		mOutTimeTv = (TextView) findViewById(R.id.dive_outtime);
		mTypeTv = (TextView) findViewById(R.id.dive_type);
		mWeatherTv = (TextView) findViewById(R.id.dive_weather);
		for (View v : new View[] { mDateTv, mInTimeTv, mOutTimeTv, mTypeTv, mWeatherTv,
				findViewById(R.id.back_btn), findViewById(R.id.btn_add) }) {
			v.setOnClickListener(this);
		}
		GridView gridView = (GridView) findViewById(R.id.log_gridview);
		mAdapter = new LogAddAdapter(this);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a type 1 entry opens the gallery picker. Type 2 entries are local photos
				// added in onActivityResult, and type 3 entries are images already on the server.
				if (((LogBean) mAdapter.getItem(position)).getType() == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, SELECT_PHOTO);
				}
			}
		});
		String result = getIntent().getStringExtra("result");
		// Without the extra, the screen starts empty as a new log.
		if (result != null) {
			parseDivingLogInfo(result);
		}
	}

	/**
	 * 编辑时填入原日志
	 */
	private void parseDivingLogInfo(String result) {
		try {
			JSONObject obj = new JSONObject(result).getJSONObject("obj");
			mId = obj.getString("id");
			for (int i = 0; i < KEYS.length; i++) {
				// A missing field leaves its input empty; a present one fills the EditText at the
				// same index.
				if (obj.has(KEYS[i])) {
					((EditText) findViewById(IDS[i])).setText(obj.getString(KEYS[i]));
				}
			}
			if (obj.has("diveDate")) {
				mDiveDate = DateUtil.stringToStr(obj.getString("diveDate"));
				mDateTv.setText(mDiveDate);
			}
			if (obj.has("inTime")) {
				mInTime = DateUtil.stringToStr2(obj.getString("inTime"));
				mInTimeTv.setText(mInTime);
			}
			if (obj.has("outTime")) {
				mOutTime = DateUtil.stringToStr2(obj.getString("outTime"));
				mOutTimeTv.setText(mOutTime);
			}
			if (obj.has("diveType")) {
				mDiveType = obj.getString("diveType");
				mTypeTv.setText(CustomUtils.getDiveType(mDiveType, this));
			}
			if (obj.has("weather")) {
				mWeather = obj.getString("weather");
				mWeatherTv.setText(CustomUtils.getDiveWeather(mWeather, this));
			}
			// 图片路径以"||"分隔，已上传的图片删除时记下原路径
			if (obj.has("fileSrc")) {
				// The split pattern escapes the pipes, and blank pieces are skipped, so
				// "a.jpg||||b.jpg" yields two images, not three.
				for (String path : obj.getString("fileSrc").split("\\|\\|")) {
					if (path.trim().length() > 0) {
						LogBean bean = new LogBean();
						bean.setType(3);
						bean.setUrl(IMAGE_HOST + path);
						bean.setOriginalUrl(path);
						mAdapter.getImageUrls().add(bean);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// A parse failure is only logged, and whatever fields were filled before it stay
			// filled.
			Log.e(TAG, "" + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		final Calendar c = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.dive_time:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// Picker months start at 0, so month 2 and day 5 become "-03-05" after the
					// year.
					mDiveDate = String.format("%d-%02d-%02d", year, month + 1, day);
					mDateTv.setText(mDiveDate);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.dive_intime:
		case R.id.dive_outtime:
			final boolean isIn = v.getId() == R.id.dive_intime;
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// 24-hour format: hour 9 and minute 5 become "09:05".
					String time = String.format("%02d:%02d", hour, minute);
					if (isIn) {
						mInTime = time;
						mInTimeTv.setText(time);
					} else {
						mOutTime = time;
						mOutTimeTv.setText(time);
					}
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			break;
		case R.id.dive_type:
			// The list is fetched from the server each time the field is tapped, and the handler
			// shows it when the reply comes back.
			showWait(R.string.loading_data);
			NetProxyManager.getInstance().toGetDivingType(mHandler, BaseApplication.getInstance().getmTokenId());
			break;
		case R.id.dive_weather:
			showWait(R.string.loading_data);
			NetProxyManager.getInstance().toGetWeather(mHandler, BaseApplication.getInstance().getmTokenId());
			break;
		case R.id.btn_add:
			// The date is the only required field; everything else may be empty.
			if (mDiveDate == null) {
				ToastUtil.showShort(this, R.string.log_dive_date_null);
				return;
			}
			showWait(R.string.uploading_data);
			// 先删除去掉的已上传图片，再保存日志
			if (mId != null && mAdapter.getDeleteImageUrls().length() > 0) {
				// Reached only when editing with removed server images: those are deleted first,
				// and saveLog then runs from the handler once the delete succeeds.
				NetProxyManager.getInstance().toDeleteLogImg(mHandler, BaseApplication.getInstance().getmTokenId(),
						mId, mAdapter.getDeleteImageUrls().toString());
			} else {
				saveLog();
			}
			break;
		}
	}

	/**
	 * 潜水类型或天气的选择列表
	 */
	private void showBaseData(final JSONArray array, final boolean isType) {
		// A reply without an "obj" array shows nothing; the wait dialog has already been closed.
		if (array == null) {
			return;
		}
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++) {
			// Items are listed by "name" in server order, so which maps straight back to the same
			// array entry.
			names[i] = array.optJSONObject(i).optString("name");
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				JSONObject item = array.optJSONObject(which);
				if (isType) {
					mDiveType = item.optString("id");
					mTypeTv.setText(item.optString("name"));
				} else {
					mWeather = item.optString("id");
					mWeatherTv.setText(item.optString("name"));
				}
			}
		}).show();
	}

	private void saveLog() {
		ElectronicLog log = new ElectronicLog();
		log.setId(mId);
		// A fixed log type code is sent with every electronic log.
		log.setLogType("LT01");
		log.setDiveDateStr(mDiveDate);
		if (mInTime != null) {
			// Each chosen time is prefixed with the dive date and a space; a time that was never
			// set is not sent.
			log.setInTimeStr(mDiveDate + " " + mInTime);
		}
		if (mOutTime != null) {
			log.setOutTimeStr(mDiveDate + " " + mOutTime);
		}
		log.setDiveType(mDiveType);
		log.setWeather(mWeather);
		log.setDiveAddress(textOf(R.id.dive_place));
		log.setWeatherTemperature(textOf(R.id.dive_temperature));
		log.setWaterTemperature(textOf(R.id.dive_water_temperture));
		log.setSeeing(textOf(R.id.dive_seeing));
		log.setWindPower(textOf(R.id.dive_wind));
		log.setDiveHeight(textOf(R.id.dive_deep));
		log.setHighGas(textOf(R.id.dive_gas));
		log.setGasStart(textOf(R.id.dive_gas_begin));
		log.setGasEnd(textOf(R.id.dive_gas_end));
		String comment = textOf(R.id.log_comment);
		// An empty comment is replaced by the default signature text rather than being left out.
		log.setComment(comment != null ? comment : getString(R.string.signature_default));
		// 只上传本地新加的图片
		List<String> images = new ArrayList<String>();
		for (LogBean bean : mAdapter.getImageUrls()) {
			// Type 3 images are already on the server and type 1 is the add slot, so only the type
			// 2 local paths are uploaded.
			if (bean.getType() == 2) {
				images.add(bean.getUrl());
			}
		}
		log.setImages(images);
		NetProxyManager.getInstance().toAddElectronicLog(mHandler, BaseApplication.getInstance().getmTokenId(), log);
	}

	// 空输入返回null，不提交该字段
	private String textOf(int id) {
		// The text is trimmed, so input of only spaces counts as empty.
		String text = ((EditText) findViewById(id)).getText().toString().trim();
		return text.length() > 0 ? text : null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != SELECT_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = uri.getPath();
		// A file URI already carries the path. A content URI is resolved through the DATA column,
		// and if there is no row, path stays null and nothing is added.
		if (!"file".equals(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			path = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path != null) {
			LogBean bean = new LogBean();
			bean.setType(2);
			bean.setUrl(path);
			mAdapter.getImageUrls().add(bean);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解析返回结果，成功时返回JSON，失败时提示并返回null
	 */
	private JSONObject parseResult(String result) {
		// Either literal error string from the network layer counts as a network failure.
		if ("Error 2".equals(result) || "Error 1".equals(result)) {
			ToastUtil.showLong(this, R.string.network_error);
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				return json;
			}
			// A reply with success false shows the server's msg; text that is not JSON, or that
			// lacks success, shows a network error instead.
			ToastUtil.showShort(this, json.getString("msg"));
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			ToastUtil.showLong(this, R.string.network_error);
		}
		return null;
	}

	private void showWait(int msgId) {
		// Any dialog still showing is closed first, so this method never leaves more than one wait
		// dialog visible.
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
		mWaitDialog = new WaitDialog(this, msgId);
		mWaitDialog.show();
	}

	private void dismissWait() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}
}
