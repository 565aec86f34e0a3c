/*
 * Plain holder for one order summary row. It keeps the record id, order number, order time and
 * first item image, all as unparsed strings.
 */
package com.caltarel.diving.bean;

public class BillBean {
	private String id;//订单记录id
	private String billId;//订单号
	private String date;//下单时间
	private String icon;//首件商品图片完整地址
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBillId() {
		return billId;
	}
	public void setBillId(String billId) {
		this.billId = billId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
