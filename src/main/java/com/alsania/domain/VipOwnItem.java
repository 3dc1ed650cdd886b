/*
 * Built only by fromJson, which copies id, desc, pay_code and btn_text from a JSON object. optInt
 * and optString give 0 or "" for a missing key instead of throwing. The object passed in must not
 * be null.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * One VIP level the user holds or may buy, as the VIP page lists it under "owns".
 */
public class VipOwnItem {
	private int id;
	private String description;
	private String payCode;
	private String buttonText;

	public static VipOwnItem fromJson(JSONObject json) {
		VipOwnItem item = new VipOwnItem();
		item.id = json.optInt("id");
		item.description = json.optString("desc");
		item.payCode = json.optString("pay_code");
		item.buttonText = json.optString("btn_text");
		return item;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getPayCode() {
		return payCode;
	}

	public String getButtonText() {
		return buttonText;
	}
}
