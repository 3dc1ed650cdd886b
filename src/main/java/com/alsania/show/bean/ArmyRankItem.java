/*
 * Holds one row of a ranking list and turns a JSON result into a list of such rows. parseRankList
 * walks the "rankDataList" array, fills a new item through the setters for each element and
 * appends it, and the getters read the fields back. Fields missing from the JSON come out as 0 or
 * an empty string.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyRankItem {
	private int uid;
	private int rank;
	private String nickName;
	private String avatar;
	private String normalImage;
	private String armyName;
	private long totalContribution;
	
	/**
	 * A missing "rankDataList" makes array null, which also gives an empty list.
	 * A null result gives an empty list.
	 */
	public static ArrayList<ArmyRankItem> parseRankList(JSONObject result) 
			throws JSONException {
		ArrayList<ArmyRankItem> list = new ArrayList<ArmyRankItem>();
		if (result != null) {
			JSONArray array = result.optJSONArray("rankDataList");
			// The null test on array sits in the loop condition, so an absent array ends the loop
			// before the first pass.
			for (int i = 0; array != null && i < array.length(); ++i) {
				// An exception for one element is printed and only that element is dropped. For
				// example, a non-object entry makes optJSONObject return null and the next call
				// throw. Parsing goes on with later elements, so the list can be shorter than the
				// array.
				try {
					ArmyRankItem item = new ArmyRankItem();
					JSONObject object = array.optJSONObject(i);
					item.setUid(object.optInt("uid"));
					item.setArmyName(object.optString("armyName"));
					item.setNickName(object.optString("nickName"));
					item.setAvatar(object.optString("avatar"));
					item.setRank(object.optInt("rank"));
					// The total comes from the "toltalContribution" key, and optLong gives 0 when
					// that key is absent.
					item.setTotalContribution(object.optLong("toltalContribution"));
					item.setNormalImage(object.optString("normalImage"));
					list.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setTotalContribution(long totalContribution) {
		this.totalContribution = totalContribution;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getNormalImage() {
		return normalImage;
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

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public long getTotalContribution() {
		return totalContribution;
	}
}
