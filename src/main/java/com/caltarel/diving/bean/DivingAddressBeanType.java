/*
 * Holds one dive site category. DivingAddressGridViewAdapter shows its name and adds the server
 * prefix to its relative icon path. The type field tells a region from a feature.
 */
package com.caltarel.diving.bean;

public class DivingAddressBeanType {
	private String id;
	private String icon;//图片路径
	private String name;
	private String type;//AR 地区 FT 特色
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
