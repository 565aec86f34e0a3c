// Stand-in for the location SDK's com.baidu.location.LocationClient: reports the device's last known fix and its address.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Reads the device's last known fix once per call on a new thread and posts it to the main
	 * thread; the SDK client instead runs its own location service and keeps reporting while a
	 * scan span is set.
	 */
	public void start() {
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			if (option.openGps) {
				fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return result;
		}
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		if (option.needAddress) {
			try {
				List<android.location.Address> found = new Geocoder(context)
						.getFromLocation(result.latitude, result.longitude, 10);
				if (found != null && !found.isEmpty()) {
					android.location.Address a = found.get(0);
					result.address = new Address(a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality());
					result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
							: join(a.getCountryName(), a.getAdminArea(), a.getLocality(), a.getSubLocality());
					if (option.needPoiList) {
						for (android.location.Address poi : found) {
							if (!TextUtils.isEmpty(poi.getFeatureName())) {
								result.poiList.add(new Poi(poi.getFeatureName()));
							}
						}
					}
				}
			} catch (IOException e) {
				result.locType = BDLocation.TypeNetWorkException;
			}
		}
		return result;
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
