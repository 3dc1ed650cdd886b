/*
 * Reads a user's squad membership (group id, name, role, user status) from the
 * custArmyMemberForHome object nested in a JSON response. A null json returns an instance with
 * every field at 0 or null; only armyGroupId has a getter.
 */
package com.alsania.show.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmyCreateParser implements Serializable {
	private int userStatus;
	private int armyGroupId;
	private String armyName;
	private int armyRole;

	public static ArmyCreateParser parseArmyMemberHome(JSONObject json)
			throws JSONException {
		ArmyCreateParser itemObject = new ArmyCreateParser();
		if (json != null) {
			// Fields come from this nested object, not from json itself, so it must be present
			// whenever json is non-null.
			JSONObject dateList = json.optJSONObject("custArmyMemberForHome");
			itemObject.setArmyGroupId(dateList.optInt("armyGroupId"));
			itemObject.setArmyName(dateList.optString("armyName"));
			itemObject.setArmyRole(dateList.optInt("armyRole"));
			itemObject.setUserStatus(dateList.optInt("userStatus"));
		}
		return itemObject;
	}

	public int getArmyGroupId() {
		return armyGroupId;
	}

	public void setArmyGroupId(int armyGroupId) {
		this.armyGroupId = armyGroupId;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public void setArmyRole(int armyRole) {
		this.armyRole = armyRole;
	}

	public void setUserStatus(int UserStatus) {
		this.userStatus = UserStatus;
	}
}
