/*
 * Plain holder for one area entry: a display name plus three hierarchy codes. Each field has a
 * getter and a setter, and none is validated.
 */
package com.caltarel.diving.bean;

public class AreaBean {
	private String name;//名称
	private String continentCode;//洲代码，"0" 表示全部
	private String countryCode;//国家代码
	private String provinceCode;//省份代码
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContinentCode() {
		return continentCode;
	}
	public void setContinentCode(String continentCode) {
		this.continentCode = continentCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
}
