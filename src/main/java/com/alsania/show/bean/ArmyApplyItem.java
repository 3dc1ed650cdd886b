/*
 * Turns the memberDynamicList array of a JSON response into application records, one per array
 * element in order, each holding the applicant, the handling manager, both dates, status and type.
 * parseDynamics builds every item and fills it through its setters; the rest of the class is
 * getters and setters over those fields.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyApplyItem implements Serializable {

	private String normalImage;
	private String managerNickName;
	private String userNickName;
	private String avatar;
	private int managerUid;
	/**
	 * Both dates are stored as int exactly as the JSON gives them; no conversion happens here.
	 */
	private int disposeDate;
	private int applyDate;
	private int status;
	private int userUid;
	private int type;

	/**
	 * A null jsonObj returns an empty list. Otherwise the loop reads the length of
	 * memberDynamicList straight away, so a non-null jsonObj must contain that array.
	 */
	public static ArrayList<ArmyApplyItem> parseDynamics(JSONObject jsonObj)
			throws JSONException {
		ArrayList<ArmyApplyItem> items = new ArrayList<ArmyApplyItem>();
		if (jsonObj != null) {
			JSONArray list = jsonObj.optJSONArray("memberDynamicList");
			for (int i = 0; i < list.length(); i++) {
				ArmyApplyItem item = new ArmyApplyItem();
				JSONObject itemJsonObject = list.optJSONObject(i);
				// A missing key falls back to optInt's 0 or optString's empty string, so a partial
				// element still yields an item instead of failing.
				item.setType(itemJsonObject.optInt("type"));
				item.setManagerUid(itemJsonObject.optInt("managerUid"));
				item.setNormalImage(itemJsonObject.optString("normalImage"));
				item.setManagerNickName(itemJsonObject
						.optString("managerNickName"));
				item.setUserNickName(itemJsonObject.optString("userNickName"));
				item.setDisposeDate(itemJsonObject.optInt("disposeDate"));
				item.setStatus(itemJsonObject.optInt("status"));
				item.setAvatar(itemJsonObject.optString("avatar"));
				item.setApplyDate(itemJsonObject.optInt("applyDate"));
				item.setUserUid(itemJsonObject.optInt("userUid"));
				items.add(item);
			}
		}
		return items;
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setManagerUid(int managerUid) {
		this.managerUid = managerUid;
	}

	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}

	public String getManagerNickName() {
		return managerNickName;
	}

	public void setDisposeDate(int disposeDate) {
		this.disposeDate = disposeDate;
	}

	public void setManagerNickName(String managerNickName) {
		this.managerNickName = managerNickName;
	}

	public int getDisposeDate() {
		return disposeDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getStatus() {
		return status;
	}

	public void setApplyDate(int applyDate) {
		this.applyDate = applyDate;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setUserUid(int userUid) {
		this.userUid = userUid;
	}

	public int getApplyDate() {
		return applyDate;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserUid() {
		return userUid;
	}

	public int getType() {
		return type;
	}

	public String getUserNickName() {
		return userNickName;
	}
}
