/*
 * Carries one video course entry as strings: title, cover image path, course type, price,
 * description and the id of its video file. Values are stored exactly as given, and price is text,
 * so callers parse it before comparing or summing.
 */
package com.caltarel.diving.bean;

public class VideoBean {
	private String id;
	private String title;
	private String icon;//图片路径
	private String courseType;//课程类型
	private String price;//价格
	private String content;//简介
	private String fileId;//视频文件id
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
}
