/*
 * Holds one holder of a prop: who they are, and how many of the prop remain along with its unit.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * A user who holds a prop, as listed on the prop's login-notify page: who, and how many remain.
 */
public class PropUser {
	private int id;
	private String name;
	private String imageUrl;
	private int remainNum;
	private String unit;

	public static PropUser fromJson(JSONObject json) {
		PropUser user = new PropUser();
		// Field names differ from the JSON keys: "uid" fills id, "nickname" fills name, "avatar"
		// fills imageUrl.
		user.id = json.optInt("uid");
		user.name = json.optString("nickname");
		user.imageUrl = json.optString("avatar");
		// A missing "remain_num" gives 0, and a missing "unit" gives the empty string.
		user.remainNum = json.optInt("remain_num");
		user.unit = json.optString("unit");
		return user;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getRemainNum() {
		return remainNum;
	}

	public String getUnit() {
		return unit;
	}
}
