/*
 * Holds one row of an order detail. The int type selects the row kind, so a single list can mix
 * total, goods, address, payment method and note rows.
 */
package com.caltarel.diving.bean;

public class BillDetailBean {
	private int type;//1 合计 2 商品 4 地址 6 支付方式 7 备注
	private String id;
	private String businessId;//商品id
	private String businessType;//商品类型
	private String name;
	private String icon;
	private String select_color;//颜色
	private String select_size;//尺码
	/**
	 * Quantity and price are strings, so callers must parse them before doing any arithmetic.
	 */
	private String num;//数量
	private String price;//价格
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * id has a setter but no getter in this class.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public String getBusinessType() {
		return businessType;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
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
	public String getSelect_color() {
		return select_color;
	}
	public void setSelect_color(String select_color) {
		this.select_color = select_color;
	}
	public String getSelect_size() {
		return select_size;
	}
	public void setSelect_size(String select_size) {
		this.select_size = select_size;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
