/*
 * Robolectric shadow of Geocoder whose getFromLocation ignores the coordinates and max and returns
 * the static found list itself, not a copy, shared across tests.
 */
package com.caltarel.diving;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** 地址解析: 结果由测试放进 found */
@Implements(Geocoder.class)
public class TestGeocoder {

	static final List<Address> found = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		return found;
	}
}
