/*
 * Represents one user in an online list and turns a JSON array of user objects into a list of
 * them. parseList reads each element's fields with opt getters, so missing keys become 0, false or
 * an empty string, and it marks every user as not selected. After that, selected is local state
 * that changes only through setSelected.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUser {

	private int uid;
	private int type;
	private String nickname;
	private int gender;
	private String avatar;
	private String profileProgress;
	private String wandUrl;
	private String vipUrl; // vip标志
	private boolean admin;
	/**
	 * Not read from JSON; it starts false for every parsed user.
	 */
	private boolean selected;

	public static ArrayList<OnlineUser> parseList(JSONArray usersJson) {
		// The returned list is never null: a null or empty array yields an empty list.
		ArrayList<OnlineUser> onlineUsers = new ArrayList<OnlineUser>();
		if (usersJson != null && usersJson.length() > 0) {
			// Users keep the array's order, one entry per element.
			for (int i = 0; i < usersJson.length(); i++) {
				OnlineUser onlineUser = new OnlineUser();
				JSONObject jsonObject = usersJson.optJSONObject(i);
				onlineUser.setUid(jsonObject.optInt("uid"));
				onlineUser.setType(jsonObject.optInt("type"));
				onlineUser.setNickname(jsonObject.optString("nickname"));
				onlineUser.setGender(jsonObject.optInt("gender"));
				onlineUser.setAvatar(jsonObject.optString("avatar"));
				onlineUser.setProfileProgress(jsonObject
						.optString("profileprogress"));
				// The keys wandUrl and vipUrl are camelCase, unlike the lowercase profileprogress
				// just above.
				onlineUser.setWandUrl(jsonObject
						.optString("wandUrl"));
				onlineUser.setVipUrl(jsonObject
						.optString("vipUrl"));
				// optBoolean also accepts the strings "true" and "false"; any other value gives
				// false.
				onlineUser.setAdmin(jsonObject.optBoolean("admin"));
				onlineUser.setSelected(false);
				onlineUsers.add(onlineUser);
			}
		}
		return onlineUsers;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public int getGender() {
		return gender;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSelected(boolean b) {
		this.selected = b;
	}

	public void setType(int i) {
		this.type = i;
	}

	public String getNickname() {
		return nickname;
	}

	public void setProfileProgress(String optString) {
		this.profileProgress = optString;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setWandUrl(String vipUrl) {
		this.wandUrl = vipUrl;
	}

	public String getProfileProgress() {
		return profileProgress;
	}

	public void setVipUrl(String optString) {
		this.vipUrl = optString;
	}

	public String getWandUrl() {
		return wandUrl;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isSelected() {
		return selected;
	}
}
