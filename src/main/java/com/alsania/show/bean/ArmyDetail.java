/*
 * Builds a squad summary (member and apply counts, id, role, name, user status) from the top-level
 * keys of a JSON object in parseArmyGroupInfo and exposes it through getters. A null json yields
 * an instance with zero counts and a null name.
 */
package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmyDetail implements Serializable{
	private int armyGroupId;
	private String armyName;
	private int memberCount;
	private int userStatus;
	private int armyRole;
	private int applyCount;
	
	public int getMemberCount() {
		return memberCount;
	}
	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public static ArmyDetail parseArmyGroupInfo(JSONObject json)
			throws JSONException {
		ArmyDetail itemObject = new ArmyDetail();
		if (json != null) {
			// Missing keys give 0 or an empty string through optInt and optString.
			itemObject.setMemberCount(json.optInt("memberCount"));
			itemObject.setArmyGroupId(json.optInt("armyGroupId"));
			itemObject.setArmyRole(json.optInt("armyRole"));
			itemObject.setArmyName(json.optString("armyName"));
			itemObject.setUserStatus(json.optInt("userStatus"));
			// applyCount has no setter, so the static parser, being inside the class, assigns the
			// private field directly.
			itemObject.applyCount = json.optInt("applyCount");
		}
		return itemObject;
	}
	public int getArmyRole() {
		return armyRole;
	}
	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}
	public int getArmyGroupId() {
		return armyGroupId;
	}
	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}
	public String getArmyName() {
		return armyName;
	}
	public void setUserStatus(int userStatus){
		this.userStatus=userStatus;
	}
	public int getUserStatus(){
		return userStatus;
	}
	public int getApplyCount() {
		return applyCount;
	}
}
