/*
 * Carries one user row of a rank list, including the gift and amount fields of gift boards.
 * fromJson is the only builder: it reads the text into a JSONObject, copies each present key
 * through the matching setter in a fixed order, parses the numeric keys from strings, and attaches
 * the caller's map last. Getters then hand the values to the screens.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * User entry for rank lists, with optional gift and ranking fields.
 */
public class RankListUser {
	private int uid;
	private String nickname;
	private String avatar;
	/**
	 * roleType and roomId stay 0 when their keys are missing, which reads the same as a sent 0.
	 */
	private int roleType;
	private int roomId;
	private String creditUrl; // 信用
	private String mediaUrlAndroid; // 媒体信息

	private int giftId; // 礼物id
	private String giftName; // 礼物名称
	private String giftImage; // 礼物图标
	/**
	 * Kept as the server's text, so a value such as "12.5" is never parsed and can't fail the way
	 * the integer keys can.
	 */
	private String rankValue; // 金额数值

	private int calRank;

	private HashMap<String, String> extras;

	/**
	 * Returns null only for null input. The extras map is shared by reference and not copied. Each
	 * field is set only when its key is present and not null.
	 */
	public static RankListUser fromJson(String json,
			HashMap<String, String> extras) {
		// Starts null, so a null text skips all parsing.
		RankListUser info = null;
		if (json != null) {
			// Created before parsing, so any non-null text returns an object; a text that isn't a
			// JSON object leaves every field at 0 or null.
			info = new RankListUser();
			try {
				JSONObject o = new JSONObject(json);
				if (!o.isNull("uid")) {
					// The numeric fields are read as strings and then parsed. A non-numeric value
					// throws, and the rest of parsing is abandoned, so later fields and extras
					// stay unset.
					info.setUid(Integer.parseInt(o.getString("uid")));
				}
				if (!o.isNull("nickname")) {
					info.setNickname(o.getString("nickname"));
				}
				if (!o.isNull("avatar")) {
					info.setAvatar(o.getString("avatar"));
				}
				if (!o.isNull("credit_url")) {
					info.setCreditUrl(o.getString("credit_url"));
				}
				if (!o.isNull("role_type")) {
					info.setRoleType(Integer.parseInt(o.getString("role_type")));
				}
				if (!o.isNull("roomid")) {
					info.setRoomId(Integer.parseInt(o.getString("roomid")));
				}
				if (!o.isNull("media_url_android")) {
					info.setMediaUrlAndroid(o.getString("media_url_android"));
				}

				if (!o.isNull("giftid")) {
					info.setGiftId(Integer.parseInt(o.getString("giftid")));
				}

				if (!o.isNull("gift_name")) {
					info.setGiftName(o.getString("gift_name"));
				}
				if (!o.isNull("gift_image")) {
					info.setGiftImage(o.getString("gift_image"));
				}
				if (!o.isNull("rank_value")) {
					info.setRankValue(o.getString("rank_value"));
				}

				if (!o.isNull("cal_rank")) {
					info.setCalRank(Integer.parseInt(o.getString("cal_rank")));
				}

				// Assigned last, so any earlier parse failure leaves extras null.
				info.setExtras(extras);
			} catch (Exception e) {
				// Failures are only printed and never reach the caller. Example:
				// {"uid":"7","nickname":"A","role_type":"x"} gives uid 7 and nickname A, then
				// role_type throws, so roomId, the media and gift fields, calRank and extras stay
				// unset.
				e.printStackTrace();
			}
		}
		return info;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setCreditUrl(String creditUrl) {
		this.creditUrl = creditUrl;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getCreditUrl() {
		return creditUrl;
	}

	public void setMediaUrlAndroid(String mediaUrlAndroid) {
		this.mediaUrlAndroid = mediaUrlAndroid;
	}

	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setCalRank(int calRank) {
		this.calRank = calRank;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftImage(String giftImage) {
		this.giftImage = giftImage;
	}

	public String getGiftImage() {
		return giftImage;
	}

	public void setRankValue(String rankValue) {
		this.rankValue = rankValue;
	}

	public String getRankValue() {
		return rankValue;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}
}
