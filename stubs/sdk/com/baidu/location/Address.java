// Stand-in for the location SDK's com.baidu.location.Address.
package com.baidu.location;

/**
 * Keeps only country, province, city and district, unlike the location SDK's Address, which also
 * carries street and street number.
 */
public class Address {
	public final String country;
	public final String province;
	public final String city;
	public final String district;

	Address(String country, String province, String city, String district) {
		this.country = country;
		this.province = province;
		this.city = city;
		this.district = district;
	}
}
