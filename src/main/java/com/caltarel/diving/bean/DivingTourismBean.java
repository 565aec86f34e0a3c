/*
 * Holds one diving tour for a listing: id, name, image path, summary and price. All are strings
 * with matching getters and setters and no checks.
 */
package com.caltarel.diving.bean;

public class DivingTourismBean {
	private String id;
	private String name;
	private String uri;//图片路径
	private String sumary;//简介
	private String price;//价格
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
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getSumary() {
		return sumary;
	}
	public void setSumary(String sumary) {
		this.sumary = sumary;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
