/*
 * Parses a ranking of users by contribution from the rankDataList array of a JSON object, one item
 * per element with user id, names, avatar, rank, contribution and image. parseRankUsers creates
 * each item and fills it through setters; getters expose the values, while armyName has only a
 * setter.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyContributionItem implements Serializable {
	private String	nickName;
	private String	avatar;
	private String	armyName;
	private String  normalImage;
	private int uid;
	private int		rank;
	/**
	 * Held as a long so totals past the int range are kept; it is read with optLong.
	 */
	private long		contribution;
	/**
	 * A null json or a missing rankDataList gives an empty list. An element that
	 * fails to parse is printed and skipped, and the rest are still added.
	 */
	public static ArrayList<ArmyContributionItem> parseRankUsers(JSONObject json)throws JSONException{
		ArrayList<ArmyContributionItem> items = new ArrayList<ArmyContributionItem>();
		if (json != null) {
			JSONArray rankList = json.optJSONArray("rankDataList");
			// The null check sits in the loop condition, so a missing array ends the loop before
			// length is called.
			for (int i = 0; rankList != null && i < rankList.length(); i++) {
				try {
				ArmyContributionItem item = new ArmyContributionItem();
				JSONObject itemJsonObject = rankList.optJSONObject(i);
				item.setUid(itemJsonObject.optInt("uid"));
				item.setArmyName(itemJsonObject.optString("armyName"));
				item.setNickName(itemJsonObject.optString("nickName"));
				item.setAvatar(itemJsonObject.optString("avatar"));
				item.setRank(itemJsonObject.optInt("rank"));
				// The value comes from the key toltalContribution, spelled as the code reads it; a
				// missing key yields 0.
				item.setContribution(itemJsonObject.optLong("toltalContribution"));
				item.setNormalImage(itemJsonObject.optString("normalImage"));
				items.add(item);
				}catch (Exception e) {
					e.printStackTrace();
			} 
			}
		}
		return items;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setContribution(long contribution) {
		this.contribution = contribution;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}
	public int getRank() {
		return rank;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}
	public long getContribution() {
		return contribution;
	}
	public String getNormalImage() {
		return normalImage;
	}
}
