/*
 * Holds one home page entry: an id, a display name and an image path, as plain strings with
 * getters and setters.
 */
package com.caltarel.diving.bean;

public class HomePageBean {
	private String id;
	private String name;
	private String uri;//图片路径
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
}
