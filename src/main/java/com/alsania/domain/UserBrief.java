/*
 * Basic user profile rows built from JSON arrays by two parsers that read overlapping but
 * different keys. parseList fills roomid and can attach a shared extras map, while parseListByKey
 * takes the array from a named key of an object and fills the large avatar instead of the room id.
 * Both return a new list, which is empty when the array is absent or empty and is never null.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户基本信息类
 * 
 */
public class UserBrief {
	private String avatar;
	private String nickname;

	private String intro;
	private String levelUrl;

	private int uid;
	private int showId;

	private int gender;
	private int relation;
	private int roomId;

	private int liveStatus; // 直播状态

	private String largeAvatar;
	private String vipUrl;

	/**
	 * Optional map attached by parseList; it stays null for users built by parseListByKey.
	 */
	private HashMap<String, String> extras;

	/**
	 * Every element is expected to be a JSON object; missing keys give 0 or an empty string, and a
	 * non-null extras map is set by reference on every user, so later changes to it show on all of
	 * them.
	 */
	public static ArrayList<UserBrief> parseList(JSONArray usersJson,
			HashMap<String, String> extras) {
		ArrayList<UserBrief> users = new ArrayList<UserBrief>();
		// The length check only skips the loop; an empty array and null both give an empty list.
		if (usersJson != null && usersJson.length() > 0) {
			for (int i = 0; i < usersJson.length(); i++) {
				UserBrief user = new UserBrief();

				JSONObject userObject = usersJson.optJSONObject(i);

				user.setGender(userObject.optInt("gender"));
				user.setUid(userObject.optInt("uid"));
				user.setShowId(userObject.optInt("showid"));
				user.setRoomId(userObject.optInt("roomid"));

				user.setRelation(userObject.optInt("relation"));
				user.setLiveStatus(userObject.optInt("live_status"));

				user.setAvatar(userObject.optString("avatar"));
				user.setIntro(userObject.optString("intro"));
				user.setNickname(userObject.optString("nickname"));
				user.setLevelUrl(userObject.optString("level_url"));
				user.setVipUrl(userObject.optString("vip_url"));

				if (extras != null) {
					user.setExtras(extras);
				}

				users.add(user);
			}
		}
		return users;
	}

	/**
	 * json must be non-null; when key is absent or not an array, optJSONArray gives null and an
	 * empty list is returned.
	 */
	public static ArrayList<UserBrief> parseListByKey(JSONObject json,
			String key) {
		ArrayList<UserBrief> users = new ArrayList<UserBrief>();
		JSONArray arr = json.optJSONArray(key);
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				UserBrief user = new UserBrief();
				JSONObject obj = arr.optJSONObject(i);
				user.setGender(obj.optInt("gender"));
				user.setUid(obj.optInt("uid"));
				user.setShowId(obj.optInt("showid"));
				user.setRelation(obj.optInt("relation"));
				user.setLiveStatus(obj.optInt("live_status"));
				user.setAvatar(obj.optString("avatar"));
				// Only this parser reads l_avatar; roomId is left at 0 here.
				user.setLargeAvatar(obj.optString("l_avatar"));
				user.setIntro(obj.optString("intro"));
				user.setNickname(obj.optString("nickname"));
				user.setLevelUrl(obj.optString("level_url"));
				user.setVipUrl(obj.optString("vip_url"));
				users.add(user);
			}
		}
		return users;
	}

	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getIntro() {
		return intro;
	}

	public String getLevelUrl() {
		return levelUrl;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getRoomId() {
		return this.roomId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setLargeAvatar(String largeAvatar) {
		this.largeAvatar = largeAvatar;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getUid() {
		return uid;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public int getGender() {
		return gender;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getRelation() {
		return relation;
	}

	public void setLiveStatus(int status) {
		this.liveStatus = status;
	}

	public int getLiveStatus() {
		return this.liveStatus;
	}
}
