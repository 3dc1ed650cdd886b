/*
 * Holds one row of VIP privilege use between two users, keyed by auid, buid and type, with a count
 * and a sync marker.
 */
package com.alsania.domain;

/**
 * A count of a VIP privilege one user (auid) has used towards another (buid), by privilege
 * type, as the vipnuminfo table keeps it; syntype 1 marks a local use not yet reported.
 */
public class LeftPermissionEntry {
	private String auid;
	private String buid;
	private String type;
	/**
	 * How many times this privilege has been used between the two users.
	 */
	private int num;
	private String syntype;

	public LeftPermissionEntry(String auid, String buid, String type, int num, String syntype) {
		this.auid = auid;
		this.buid = buid;
		this.type = type;
		this.num = num;
		this.syntype = syntype;
	}

	public String getAuid() {
		return auid;
	}

	public String getBuid() {
		return buid;
	}

	public String getType() {
		return type;
	}

	public int getNum() {
		return num;
	}
}
