/*
 * Holds one diving friend's profile. Only id, user name and icon can be read back. Sex, city,
 * birthday and nickname have setters only.
 */
package com.caltarel.diving.bean;

public class DivingFriendBean {
	private String id;
	private String userName;//用户名
	private String icon;//头像完整地址
	private String sex;
	private String city;
	private String birthday;
	private String nickName;//昵称
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
