// Stand-in for the location SDK's fix com.baidu.location.BDLocation.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	/**
	 * Unlike the real class, there are no public setters, and an unset fix reports
	 * TypeCriteriaException.
	 */
	int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	Address address = new Address(null, null, null, null);
	String addrStr;
	final List<Poi> poiList = new ArrayList<Poi>();

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Address getAddress() {
		return address;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
}
