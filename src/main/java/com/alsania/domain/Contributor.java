/*
 * Holds a contributor's profile: uid, gender, nickname, a contribution text and several image
 * URLs. fromJson builds it from a JSON string and returns null on null or malformed input. Apart
 * from gender, whose setter is public, fields can only be filled through fromJson. The class
 * implements Serializable, so whole instances can be passed in Intents or Bundles.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every field is an int or a String, so the default serialization covers the whole object.
 */
public class Contributor implements Serializable {

	private int uid;
	private int gender;
	private String nickname;
	private String creditUrl;
	private String rankUrl;
	private String contribute;
	private String wandUrl;
	private String avatar;
	private String roleUrl;
	private String nobleUrl;
	private String vipUrl;

	public int getGender() {
		return gender;
	}

	/**
	 * The only public setter, so gender can still be changed after parsing.
	 */
	public void setGender(int g) {
		gender = g;
	}

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreditUrl() {
		return creditUrl;
	}

	public String getContribute() {
		return contribute;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Returns null for null or malformed input. Any absent key becomes 0 or the empty string,
	 * never null, so getters need no null checks after a successful parse.
	 */
	public static Contributor fromJson(String json) {
		// Stays null when the input is null or when the JSONObject constructor throws.
		Contributor profile = null;
		if (json != null) {
			try {
				// Throws on malformed text, and the catch then returns null.
				JSONObject jo = new JSONObject(json);
				// The object is built only after the JSON parses, so a caller never receives a
				// half-filled profile from a parse failure.
				profile = new Contributor();
				profile.setUid(jo.optInt("uid"));
				profile.setGender(jo.optInt("gender"));
				profile.setNickname(jo.optString("nickname"));
				// JSON keys use snake_case, e.g. "credit_url" fills creditUrl; an absent key gives
				// the empty string.
				profile.setCreditUrl(jo.optString("credit_url"));
				profile.setRankUrl(jo.optString("rank_url"));
				profile.setContribute(jo.optString("contribute"));
				profile.setWandUrl(jo.optString("wand_url"));

				profile.setAvatar(jo.optString("avatar"));
				profile.setRoleUrl(jo.optString("role_url"));
				profile.setNobleUrl(jo.optString("noble_url"));
				profile.setVipUrl(jo.optString("vip_url"));

			} catch (Exception e) {
				// The error is only printed, so callers must check the returned reference for
				// null.
				e.printStackTrace();
			}
		}
		return profile;
	}

	/**
	 * Setters are private, so fromJson is the only way to fill these fields besides gender.
	 */
	private void setUid(int uid) {
		this.uid = uid;
	}

	private void setNickname(String nickname) {
		this.nickname = nickname;
	}

	private void setCreditUrl(String creditUrl) {
		this.creditUrl = creditUrl;
	}

	private void setRankUrl(String rankUrl) {
		this.rankUrl = rankUrl;
	}

	private void setContribute(String contribute) {
		this.contribute = contribute;
	}

	private void setWandUrl(String wandUrl) {
		this.wandUrl = wandUrl;
	}

	private void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	private void setRoleUrl(String roleUrl) {
		this.roleUrl = roleUrl;
	}

	private void setNobleUrl(String nobleUrl) {
		this.nobleUrl = nobleUrl;
	}

	private void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}
}
