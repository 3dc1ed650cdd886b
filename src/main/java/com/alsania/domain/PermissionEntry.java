/*
 * Holds one VIP privilege type and the number of uses it grants.
 */
package com.alsania.domain;

/**
 * A VIP privilege the user holds, by type, with how many uses it grants (-1: unlimited), as the
 * vipinfo table keeps it.
 */
public class PermissionEntry {
	private String type;
	private int num;

	public PermissionEntry(String type, int num) {
		this.type = type;
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public int getNum() {
		return num;
	}
}
