/*
 * Builds a feed message (sender id, nickname, avatar, gender, text and send time) from one JSON
 * object, with accessors for each field. fromJson converts the seconds-based dateline into a
 * java.util.Date.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

public class FeedMessage {
	
	private int fuid;
	
	private String nickname;
	
	private String avatar;
	
	private int gender;
	
	private String content;
	
	private Date dateline;

	/**
	 * 解析json，字符串为空时返回null
	 */
	public static FeedMessage fromJson(String jsonString){
		if(TextUtils.isEmpty(jsonString)) return null;
		FeedMessage feedMessage=null;
		
		try {
			// Parsing happens before the object is created, so malformed JSON leaves feedMessage
			// null and the method returns null, just as it does for an empty string.
			JSONObject json=new JSONObject(jsonString);
			feedMessage=new FeedMessage();
			// Missing numeric keys become 0 and missing text keys become empty strings, not null.
			feedMessage.setFuid(json.optInt("fuid"));
			feedMessage.setNickname(json.optString("nickname"));
			feedMessage.setAvatar(json.optString("avatar"));
			feedMessage.setGender(json.optInt("gender"));
			feedMessage.setContent(json.optString("content"));
			// dateline 以秒为单位
			feedMessage.setDateline(new Date(json.optLong("dateline")*1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedMessage;
	}

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}

	public String getNickname() {
		return nickname;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public Date getDateline() {
		return dateline;
	}
}
