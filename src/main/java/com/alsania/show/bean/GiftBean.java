/*
 * Converts a JSON array of gift entries into GiftBean objects, each with id, name, icon, count,
 * date and type. The setters are private, so parseGifts is the only way shown to fill an instance,
 * and the getters give read-only access.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物
 */
public class GiftBean implements Serializable{
	/**
	 * giftDate is an int as delivered; no conversion is applied.
	 */
	private int giftId, giftNum, giftDate, giftType;
	private String giftName, giftIcon;

	/**
	 * Takes the array itself rather than a wrapping object. A null or empty array returns an empty
	 * list; no JSONException is declared because only opt getters are used, which fall back to 0
	 * or an empty string.
	 */
	public static ArrayList<GiftBean> parseGifts(JSONArray jsonArray) {
		ArrayList<GiftBean> gifts = new ArrayList<GiftBean>();
		if (jsonArray != null && jsonArray.length()>0) {
			JSONObject jsonOject = null;
			GiftBean gift = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				gift = new GiftBean();

				jsonOject = jsonArray.optJSONObject(i);
				gift.setGiftId(jsonOject.optInt("giftId"));
				gift.setGiftName(jsonOject.optString("giftName"));
				gift.setGiftIcon(jsonOject.optString("giftIcon"));

				gift.setGiftNum(jsonOject.optInt("giftNum"));
				gift.setGiftDate(jsonOject.optInt("giftDate"));
				gift.setGiftType(jsonOject.optInt("giftType"));

				gifts.add(gift);

				gift = null;
				jsonOject = null;
			}
		}
		return gifts;
	}

	private void setGiftDate(int giftDate) {
		this.giftDate = giftDate;
	}


	private void setGiftIcon(String giftIcon) {
		this.giftIcon = giftIcon;
	}

	private void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	private void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	private void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	private void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public int getGiftDate() {
		return giftDate;
	}


	public String getGiftIcon() {
		return giftIcon;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public int getGiftId() {
		return giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getGiftType() {
		return giftType;
	}
}
