/*
 * Holds one friend entry and builds it from JSON, either singly through fromJson or as a list
 * through listFromJson. Both parsers read the same keys (uid, fuid, name, nickName, avatar,
 * levelUrl, grade, endDate) with opt getters, so an absent key gives 0 or an empty string. The key
 * mapping is written out in both methods, so a new key has to be added in each.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendItem {

	private String name;
	private int grade;
	private long endDate;
	private int uid;
	private int fuid;
	private String nickName;
	private String avatar;
	
	private String levelUrl;

	public String getAvatar() {
		return avatar;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

	public String getName() {
		return name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getEndDate() {
		return endDate;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * This never returns null: a null object yields an item with every field at its default. If an
	 * exception happens partway through, the item keeps the fields set so far and is still
	 * returned.
	 */
	public static FriendItem fromJson(JSONObject object) {
		FriendItem item = new FriendItem();
		if (object != null) {
			try {
				item.setUid(object.optInt("uid"));
				item.setFuid(object.optInt("fuid"));
				item.setName(object.optString("name"));
				item.setNickName(object.optString("nickName"));
				
				item.setAvatar(object.optString("avatar"));

				item.setLevelUrl(object.optString("levelUrl"));
				item.setGrade(object.optInt("grade"));
				item.setEndDate(object.optLong("endDate"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}
	
	/**
	 * A null array gives an empty list. An element that is not a JSON object leaves object null;
	 * the exception that follows is printed and that element is skipped, so list positions may not
	 * match array positions.
	 */
	public static ArrayList<FriendItem> listFromJson(JSONArray result) {
		ArrayList<FriendItem> list = new ArrayList<FriendItem>();
		if (result != null) {
			for (int i = 0; i < result.length(); ++i) {
				try {
					FriendItem item = new FriendItem();
					JSONObject object = result.optJSONObject(i);
					item.setUid(object.optInt("uid"));
					item.setFuid(object.optInt("fuid"));
					item.setName(object.optString("name"));
					item.setNickName(object.optString("nickName"));

					item.setAvatar(object.optString("avatar"));

					item.setLevelUrl(object.optString("levelUrl"));
					item.setGrade(object.optInt("grade"));
					item.setEndDate(object.optLong("endDate"));
					
					list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
