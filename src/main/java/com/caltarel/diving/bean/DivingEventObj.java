/*
 * Holds one diving event: its organiser, route, dates, status, image and counters. addr_id,
 * commentNum and description have setters only, so they cannot be read back through this class.
 */
package com.caltarel.diving.bean;

public class DivingEventObj {
	private String id;
	private String addr_id;//发起人id
	private String name;
	/**
	 * The counters are stored as strings, so callers must parse them before comparing or adding to
	 * them.
	 */
	private String applyNum;//报名人数
	private String commentNum;//评论数
	private String praiseNum;//点赞数
	private String description;//描述
	private String start_addr;//出发地
	private String end_addr;//目的地
	/**
	 * Dates are kept as strings with no format check, so ordering and display formatting are left
	 * to callers.
	 */
	private String start_date;//开始日期
	private String end_date;//结束日期
	private String status;//状态
	private String icon;//图片路径
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getApplyNum() {
		return applyNum;
	}
	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	public String getPraiseNum() {
		return praiseNum;
	}
	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStart_addr() {
		return start_addr;
	}
	public void setStart_addr(String start_addr) {
		this.start_addr = start_addr;
	}
	public String getEnd_addr() {
		return end_addr;
	}
	public void setEnd_addr(String end_addr) {
		this.end_addr = end_addr;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getEnd_date() {
		return end_date;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
