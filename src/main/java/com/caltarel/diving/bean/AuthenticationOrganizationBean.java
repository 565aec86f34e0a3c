/*
 * Holds an id and name for a certifying organisation or level. pid can be set, but this class has
 * no getter for it.
 */
package com.caltarel.diving.bean;

public class AuthenticationOrganizationBean {
	private String id;
	private String name;//机构或等级名称
	private String pid;//所属机构
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
}
