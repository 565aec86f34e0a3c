/*
 * Collects a delivery address, a recipient and a phone number, and returns them to the calling
 * activity as one string joined with semicolons. The address can be typed or filled from a
 * one-shot location fix. The auto-location button starts the location client set up in
 * initLocation; MyLocationListener stops it on the first callback, stores the coordinates in
 * BaseApplication and writes the reported address into the field. When the fix comes with several
 * points of interest, a popup lists them, and a tap replaces the field with country, province,
 * city and the chosen point's name.
 */
package com.caltarel.diving.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.caltarel.diving.BaseApplication;
import com.caltarel.diving.R;
import com.caltarel.diving.customer.CustomPopupWindow;
import com.caltarel.diving.utils.DisplayUtil;
import com.caltarel.diving.utils.ToastUtil;

import java.util.List;

public class DeliveryInformation extends Activity {
	private EditText address_et;
	private EditText people_et;
	private EditText number_et;
	/**
	 * Created in onCreate with the application context and kept for the activity's life; only the
	 * auto-location button starts it.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Rebuilt on each location callback that reports at least two POIs; its item listener
	 * dismisses it.
	 */
	private CustomPopupWindow mLocationPopWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_delivery_info);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Back returns RESULT_CANCELED with no data, so the caller receives no
						// address.
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});

		address_et = (EditText) findViewById(R.id.address_et);
		people_et = (EditText) findViewById(R.id.people_et);
		number_et = (EditText) findViewById(R.id.number_et);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		initLocation();
		findViewById(R.id.auto_location).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLocationClient.start();
					}
				});

		findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable addressText = address_et.getText();
				// Address, recipient and number must each be non-blank after trimming.
				if (addressText == null || addressText.toString().trim().length()<=0) {
					ToastUtil.showShort(DeliveryInformation.this, R.string.address_null);
					return;
				}
				Editable peopleText = people_et.getText();
				if (peopleText == null || peopleText.toString().trim().length()<=0) {
					ToastUtil.showShort(DeliveryInformation.this,R.string.people_null);
					return;
				}
				Editable numberText = number_et.getText();
				if (numberText == null || numberText.toString().trim().length()<=0) {
					ToastUtil.showShort(DeliveryInformation.this, R.string.number_null);
					return;
				}
				Intent intent = new Intent();
				// The three fields are joined untrimmed with ";" in the order address, recipient,
				// number; for example the entries "A", "B" and "C" give "A;B;C".
				intent.putExtra("address", addressText.toString() +";"+peopleText.toString()+";"+ numberText.toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		int span = 1000;
		// Fixes would repeat every second, but the listener stops the client on its first
		// callback.
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 返回的定位结果包含位置描述
		option.setIsNeedLocationPoiList(true);// 返回的定位结果包含POI列表
		option.setIgnoreKillProcess(false);// stop的时候不忽略杀死定位进程
		option.SetIgnoreCacheException(false);// 不忽略缓存异常
		option.setEnableSimulateGps(false);// 不收集仿真gps信息
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first turns the repeating client into a single fix per button press.
			mLocationClient.stop();
			final StringBuffer sb = new StringBuffer(256);
			// The coordinates are stored in BaseApplication before the result type is checked, so
			// they are written even when the fix failed.
			BaseApplication.getInstance().lang = location.getLongitude();
			BaseApplication.getInstance().lat = location.getLatitude();
			Address address = location.getAddress();
			String addressStr = location.getAddrStr();

			if (location.getLocType() == BDLocation.TypeServerError) {
				ToastUtil.showLong(getApplicationContext(), "服务端网络定位失败");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				ToastUtil.showLong(getApplicationContext(), "网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				ToastUtil.showLong(getApplicationContext(), "无法获取有效定位依据导致定位失败");
			} else {
				final List<Poi> list = location.getPoiList();

				sb.append(address.country);
				String province = address.province;
				sb.append(province);
				// The city is added only when it differs from the province, so a place whose
				// province and city share a name appears once. A null province also skips the
				// city.
				if (null != province && !province.equals(address.city)) {
					sb.append(address.city);
				}

				// The field first gets the full address string, and it changes again only if the
				// user picks a POI.
				address_et.setText(addressStr);
				// The POI popup opens only with at least two POIs. With one, none or no list at
				// all, the field keeps the plain address.
				if (list != null && list.size() > 1) {
					View inflate = getLayoutInflater().inflate(
							R.layout.location_popupwindow, null);
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int h = ViewGroup.LayoutParams.WRAP_CONTENT;
					// With more than four POIs the height is fixed at the same value as the width,
					// two thirds of the screen width, so the list scrolls. A screen 1080 pixels
					// wide gives a 720×720 popup.
					if (list.size() > 4) {
						h = dm.widthPixels * 2 / 3;
					}
					mLocationPopWin = new CustomPopupWindow(inflate, dm.widthPixels * 2 / 3, h, DeliveryInformation.this);
					ListView listview = (ListView) inflate
							.findViewById(R.id.locationList);
					listview.setAdapter(new LocationPoiAdapter(list));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// sb already holds country, province and city, so the field becomes
							// that prefix followed by the POI name.
							sb.append(list.get(position).getName());
							address_et.setText(sb.toString());
							mLocationPopWin.dismiss();
						}
					});
					mLocationPopWin.showAtLocation(address_et, Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	/**
	 * Feeds POI names to the popup list; getView builds a new TextView on each call, two thirds of
	 * the screen width wide and 50 dp high.
	 */
	private class LocationPoiAdapter extends BaseAdapter {
		private List<Poi> mPois;
		private DisplayMetrics dm;

		public LocationPoiAdapter(List<Poi> pois) {
			mPois = pois;
			dm = getResources().getDisplayMetrics();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the popup shows no rows.
			return mPois == null ? 0 : mPois.size();
		}

		@Override
		public Object getItem(int position) {
			return mPois == null ? null : mPois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Poi p = mPois.get(position);
			TextView view = (TextView) LayoutInflater.from(
					DeliveryInformation.this).inflate(R.layout.textview, null);
			DisplayUtil du = new DisplayUtil(DeliveryInformation.this);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(dm.widthPixels * 2 / 3,
					du.dipToPx(50));
			view.setLayoutParams(lp);
			view.setText(p.getName());
			return view;
		}
	}
}
