/*
 * Holds one cell of a photo picker. type decides whether url is an add button, a local path or a
 * network address, and originalUrl keeps the path stored on the server.
 */
package com.caltarel.diving.bean;

public class LogBean {
	private int type;//1 添加按钮 2 本地照片 3 网络照片
	private String url;//图片地址或本地路径
	private String originalUrl;//服务器上的图片路径
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getOriginalUrl() {
		return originalUrl;
	}
	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
}
