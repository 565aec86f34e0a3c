/*
 * Holds one resort with its name, image path and summary. praiseNum is an int rather than a
 * string, so it is 0 when never set.
 */
package com.caltarel.diving.bean;

public class ResortBean {
	private String id;
	private String name;
	private String icon;//图片路径
	private String sumary;//简介
	private int praiseNum;//点赞数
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
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getSumary() {
		return sumary;
	}
	public void setSumary(String sumary) {
		this.sumary = sumary;
	}
	public int getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}
}
