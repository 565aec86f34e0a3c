/*
 * Holds one row of the shopping cart list as plain text fields with getters and setters and no
 * logic. The type field tells an item row from the total row, so code that renders or sums rows
 * must check it before reading the item fields.
 */
package com.caltarel.diving.bean;

public class ShoppingCartBean {
	private String id;//购物车记录id
	private String businessId;//商品id
	private String icon;//图片路径
	private String name;
	private String businessType;//商品类型
	private String select_color;//颜色
	private String select_size;//尺码
	/**
	 * Quantity, unit price and subtotal are all strings, so anything that computes with them must
	 * parse them first; nothing here keeps price equal to num times unitPrice.
	 */
	private String num;//数量
	private String unitPrice;//单价
	private String price;//小计
	private String type;//cell 商品行 total 合计行
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBusinessId() {
		return businessId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBusinessType() {
		return businessType;
	}
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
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
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
