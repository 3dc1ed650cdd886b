/*
 * Login account details (uid, username, password, gender, avatar, nickname, plus property and
 * treasure strings) parsed from a JSON string by fromJson; every value is kept as a string, and
 * only setters and toString are exposed.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class RapidLoginInfo implements Serializable {

	/** 用户ID */
	private String uid;
	/** 用户名 */
	private String username;
	/** 密码 */
	private String password;
	/** 用户性别 */
	private String gender;
	/** 头像 */
	private String avatar;
	/** 昵称 */
	private String nickname;
	private String property;
	private String treasure;

	public static RapidLoginInfo fromJson(String json) {
		RapidLoginInfo myInfo = null;
		if (json != null) {
			// Created before parsing, so malformed JSON returns an instance with every field null,
			// and only a null string returns null; valid JSON that lacks a key stores an empty
			// string for it.
			myInfo = new RapidLoginInfo();
			JSONObject jobj;
			try {
				jobj = new JSONObject(json);

				// the null checks are evaluated but their results are not used
				jobj.isNull("nickname");
				myInfo.setNickname(jobj.optString("nickname"));

				jobj.isNull("poperty");
				// property comes from the key poperty, exactly as spelled.
				myInfo.setProperty(jobj.optString("poperty"));
				jobj.isNull("treasure");
				myInfo.setTreasure(jobj.optString("treasure"));
				jobj.isNull("uid");
				myInfo.setUid(jobj.optString("uid"));
				jobj.isNull("username");
				myInfo.setUsername(jobj.optString("username"));
				
				jobj.isNull("gender");
				myInfo.setGender(jobj.optString("gender"));
				
				jobj.isNull("password");
				myInfo.setPassword(jobj.optString("password"));
				
				jobj.isNull("avatar");
				myInfo.setAvatar(jobj.optString("avatar"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return myInfo;
	}

	
	public void setUid(String uid) {
		this.uid = uid;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public void setPassword(String password) {
		this.password = password;
	}


	public void setGender(String gender) {
		this.gender = gender;
	}


	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	
	public void setProperty(String property) {
		this.property = property;
	}


	public void setTreasure(String treasure) {
		this.treasure = treasure;
	}

	/**
	 * Lists all eight fields on one line and labels property as poperty, the spelling of its JSON
	 * key.
	 */
	@Override
	public String toString() {
		return "RapidLoginInfo [nickname=" + nickname + ", poperty=" + property
				+ ", treasure=" + treasure + ", uid=" + uid + ", username="
				+ username + ", passwd=" + password + ", gender=" + gender
				+ ", avatar=" + avatar + "]";
	}

}
