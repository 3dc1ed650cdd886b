/*
 * Parses a family chat message from a JSON string: sender, type, state, timestamps, sequence,
 * media URLs, text, duration and coordinates. fromJson fills a fresh instance field by field, and
 * any field whose key is absent keeps the value optInt, optLong, optString or optDouble returns.
 * Parse errors are swallowed, so the caller always gets an object, filled as far as parsing got.
 * The setters are public, so a message can also be built by hand without JSON.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * Chat message parsed from JSON. fromJson never returns null.
 */
public class FamilyChatMessage {
	private String username; // 用户名称
	private String url;
	private int uid; // 用户ID
	private int type; // 消息类型
	private String seq;
	private int state;
	private long dateline; // 消息时间戳
	private long sysDateline;
	private int loginUserId;
	private String avatar; // 头像
	private int familyId; // 家族ID
	private int duration; // 时长
	private String thumbUrl; // 缩略图地址
	private String message; // 消息
	private double longitude; // 经度
	private double latitude; // 纬度

	/**
	 * Null, empty, or invalid input gives an instance with default fields rather than null. Check
	 * the fields themselves, not the reference.
	 */
	public static FamilyChatMessage fromJson(String json) {
		// Created before the input is checked, so the method returns this default object when the
		// input is null or empty.
		FamilyChatMessage msg = new FamilyChatMessage();
		// The empty string is skipped because the JSONObject constructor would throw on it.
		if (json != null && !json.equals("")) {
			try {
				// Throws on malformed text, and control goes straight to the catch with no field
				// set.
				JSONObject jobj = new JSONObject(json);

				// optString gives the empty string for a missing key, never null.
				msg.setUsername(jobj.optString("username"));
				msg.setUrl(jobj.optString("url"));
				msg.setUid(jobj.optInt("uid"));
				msg.setType(jobj.optInt("type"));
				msg.setState(jobj.optInt("state"));
				// The timestamp is kept in whatever unit the server sends; nothing here converts
				// it.
				msg.setDateline(jobj.optLong("dateline"));
				// JSON keys are all lower case, e.g. "loginuserid" fills loginUserId and
				// "familyid" fills familyId.
				msg.setLoginUserId(jobj.optInt("loginuserid"));
				msg.setThumbUrl(jobj.optString("thumburl"));
				msg.setFamilyId(jobj.optInt("familyid"));

				msg.setAvatar(jobj.optString("avatar"));
				msg.setMessage(jobj.optString("message"));
				msg.setDuration(jobj.optInt("duration"));

				// The sequence is read from the "_seq" key, which includes the underscore.
				msg.setSeq(jobj.optString("_seq"));
				// The coordinates are read with optDouble, so the fractional part is kept.
				// For example, 116.4 is stored as 116.4; a missing value is stored as 0.
				double lo = jobj.optDouble("longitude", 0);
				// The boxed Double is unboxed again when passed to the double setter, so the
				// stored value equals lo.
				msg.setLongitude(Double.valueOf(lo));
				double lat = jobj.optDouble("latitude", 0);
				msg.setLatitude(Double.valueOf(lat));
				// sysdateline is kept separately from dateline, and both are stored unconverted.
				msg.setSysDateline(jobj.optLong("sysdateline"));
			} catch (Exception e) {
				// The error is only printed; fields set before the failure keep their parsed
				// values.
				e.printStackTrace();
			}
		}

		// Never null, even if parsing failed.
		return msg;
	}

	public String getSeq() {
		return seq;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLoginUserId(int loginUserId) {
		this.loginUserId = loginUserId;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSysDateline(long l) {
		this.sysDateline = l;
	}

	public int getLoginUserId() {
		return loginUserId;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDuration() {
		return duration;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public long getDateline() {
		return dateline;
	}

	public int getUid() {
		return uid;
	}

	public String getUrl() {
		return url;
	}

	public double getLatitude() {
		return latitude;
	}

	public long getSysDateline() {
		return this.sysDateline;
	}
}
