/*
 * Bean for the sender profile attached to a private message: sender uid, gender, birthday, avatar,
 * nickname, intro, and beauty and wealth values. The static parse reads it from a JSON string,
 * converting the numeric fields from their string forms.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class PrivateMessage {
	private int sender;
	
	private int gender;
	private Date birthday;
	private String avatar;
	private String nickname;
	private String intro;
	private int beautyValue;
	private int wealthValue;
	
	public int getSender() {
		return sender;
	}
	public void setSender(int sender) {
		this.sender = sender;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public void setBeautyValue(int beautyValue) {
		this.beautyValue = beautyValue;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getGender() {
		return gender;
	}
	public void setWealthValue(int wealthValue) {
		this.wealthValue = wealthValue;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public Date getBirthday() {
		return birthday;
	}
	public String getIntro() {
		return intro;
	}
	public int getBeautyValue() {
		return beautyValue;
	}
	
	/**
	 * Returns null for null input. The four integer fields and birthday are parsed before the text
	 * fields, so a missing or non-numeric number stops parsing. In that case avatar, nickname and
	 * intro stay null, and the partly filled object is still returned.
	 */
	public static PrivateMessage parse(String json){
		PrivateMessage ps = null;
		if (null != json) {
			ps = new PrivateMessage();
			try {
				JSONObject jsonObj = new JSONObject(json);
				ps.setSender(Integer.parseInt(jsonObj.optString("sender")));
				ps.setGender(Integer.parseInt(jsonObj.optString("gender")));
				ps.setBeautyValue(Integer.parseInt(jsonObj.optString("beautyvalue")));
				ps.setWealthValue(Integer.parseInt(jsonObj.optString("wealthvalue")));
				// birthday is treated as seconds since the epoch and scaled to milliseconds. For
				// example, 86400 becomes a Date one day after the epoch.
				long temptime = Long.parseLong(jsonObj.optString("birthday"));
				ps.setBirthday(new Date(temptime * 1000L));
				ps.setAvatar(jsonObj.optString("avatar"));
				ps.setNickname(jsonObj.optString("nickname"));
				ps.setIntro(jsonObj.optString("intro"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ps;
	}
}
