/*
 * Turns the rankList array of a JSON response into squad ranking entries, each with icon, level,
 * name, badge, contribution value, ids, anchor name and url, and room. parseRankItems fills every
 * entry from its array element and attaches the same label-image map the caller passes in. toJson
 * writes a subset of the fields back out as a JSON object under the keys the parser reads.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 战队信息 */
public class ArmyInfo implements Serializable {

	private int		id, rank, showArmyGroupId, roomId,armyLevel;
	private String	armyIconUrl, armyName, badgeUrl,nickName,anchorUrl;
	private long	conValue;
	private HashMap<String, String> labels;//战队信息里的标签图片
	private HashMap<String, String> roomSource;

	/**
	 * Returns an empty list when jsonObj is null or has no rankList; otherwise one entry per
	 * element, in array order.
	 */
	public static ArrayList<ArmyInfo> parseRankItems(JSONObject jsonObj, HashMap<String, String> pictureUrlHashMap) throws JSONException {
		ArrayList<ArmyInfo> items = new ArrayList<ArmyInfo>();
		if (jsonObj != null) {
			JSONArray list = jsonObj.optJSONArray("rankList");
			if (list != null) {
				ArmyInfo rankInfo = null;
				JSONObject jsonOject = null;
				for (int i = 0; i < list.length(); i++) {
					rankInfo = new ArmyInfo();

					jsonOject = list.optJSONObject(i);
					rankInfo.setArmyIconUrl(jsonOject.optString("armyIconUrl"));
					rankInfo.setArmyLevel(jsonOject.optInt("armyLevel"));
					rankInfo.setArmyName(jsonOject.optString("armyName"));
					rankInfo.setBadgeUrl(jsonOject.optString("badgeUrl"));
					rankInfo.setConValue(jsonOject.optLong("conValue"));
					rankInfo.setId(jsonOject.optInt("id"));
					rankInfo.setRank(jsonOject.optInt("rank"));
					rankInfo.setShowArmyGroupId(jsonOject.optInt("showArmyGroupId"));
					rankInfo.setNickName(jsonOject.optString("nickName"));
					rankInfo.setAnchorUrl(jsonOject.optString("anchorUrl"));
					rankInfo.setRoomId(jsonOject.optInt("roomId"));
					// The caller's map reference is stored as is, so every entry in the list
					// shares one map and a later change to it shows in all of them.
					rankInfo.setLabels(pictureUrlHashMap);//标签图片url
					items.add(rankInfo);
					rankInfo = null;
					jsonOject = null;
				}
			}
		}
		return items;
	}
	/**
	 * Private, like setNickName, so outside code cannot change the level or nickname after
	 * parsing.
	 */
	private void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}
	private void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getRoomId() {
		return roomId;
	}
	public void setLabels(HashMap<String, String> pictureUrlHashMap) {
		this.labels = pictureUrlHashMap;
	}
	public void setAnchorUrl(String anchorUrl) {
		this.anchorUrl = anchorUrl;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public void setConValue(long conValue) {
		this.conValue = conValue;
	}
	public String getAnchorUrl() {
		return anchorUrl;
	}
	public void setArmyIconUrl(String armyIconUrl) {
		this.armyIconUrl = armyIconUrl;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getArmyLevel() {
		return armyLevel;
	}
	public void setBadgeUrl(String badgeUrl) {
		this.badgeUrl = badgeUrl;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getNickName() {
		return nickName;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}
	public void setShowArmyGroupId(int showArmyGroupId) {
		this.showArmyGroupId = showArmyGroupId;
	}
	public int getId() {
		return id;
	}
	public String getArmyIconUrl() {
		return armyIconUrl;
	}
	public int getRank() {
		return rank;
	}
	public String getBadgeUrl() {
		return badgeUrl;
	}
	public long getConValue() {
		return conValue;
	}
	public String getArmyName() {
		return armyName;
	}
	public HashMap<String, String> getLabels() {
		return labels;
	}
	/**
	 * Returns showArmyGroupId, not id; the two are separate values from the JSON.
	 */
	public int getArmyId() {
		return showArmyGroupId;
	}
	/** The entry parameters handed on when an anchor's room is opened from a ranking. */
	public HashMap<String, String> getRoomSource() {
		return roomSource;
	}
	/**
	 * Writes only id, showArmyGroupId, armyName, armyLevel, rank, conValue and roomId; icon,
	 * badge, nickname, anchor url and labels are left out. A null armyName is dropped by put,
	 * which removes the key instead of storing null.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("showArmyGroupId", showArmyGroupId);
			obj.put("armyName", armyName);
			obj.put("armyLevel", armyLevel);
			obj.put("rank", rank);
			obj.put("conValue", conValue);
			obj.put("roomId", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
