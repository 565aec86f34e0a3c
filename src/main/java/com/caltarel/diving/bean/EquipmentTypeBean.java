/*
 * An equipment category whose values are fixed when it is built, since it has only a constructor
 * and getters. EquipmentGridViewAdapter reads it and shows a default image when icon is null.
 */
package com.caltarel.diving.bean;

public class EquipmentTypeBean {
	private String id;
	private String name;
	private String icon;//图片路径，可能为空
	private String type;//ET 类型 EB 品牌
	public EquipmentTypeBean(String id, String name, String icon, String type) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getType() {
		return type;
	}
}
