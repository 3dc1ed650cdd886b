/*
 * Holds a privilege's icon address, description and name, fixed by the constructor; getDesc and
 * getDescription return the same description.
 */
package com.alsania.domain;

/**
 * One privilege a VIP level brings: its icon, description and name.
 */
public class VipPrivilege {
	private String iconUrl;
	private String desc;
	private String name;

	public VipPrivilege(String iconUrl, String desc, String name) {
		this.iconUrl = iconUrl;
		this.desc = desc;
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getDescription() {
		return desc;
	}

}
