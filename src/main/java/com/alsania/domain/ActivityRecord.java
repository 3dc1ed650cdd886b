/*
 * Builds an activity-participation record from a JSON string through fromJson, which fills each
 * field through its setter; the getters and setters then expose the values to the rest of the
 * program. The record is a plain mutable holder and does no validation.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class ActivityRecord {

	 
	 private int  id;
	 private int  uid    ;   //  UID
	 private int  actId   ;  //  活动ID
	 private String avatar      ;  //  头像
	 private String nickname     ;  //  昵称
	 private String note     ;      //     留言
	 private int joinFlag ;    //  审核状态
	 private Date dateline    ;    //  时间
	 /**
	  * Returns null only for null input. Missing keys fall back to org.json defaults, 0 for
	  * numbers and "" for text. Malformed JSON is printed and still yields a record, whose fields
	  * keep their Java defaults of 0 and null.
	  */
	 public static ActivityRecord fromJson(String json) {
	 	if (json != null) {
	 		ActivityRecord record = new ActivityRecord();
	 		try {
				JSONObject jsonObject = new JSONObject(json);
				record.setId(jsonObject.optInt("id"));
				record.setActId(jsonObject.optInt("act_id"));
				record.setUid(jsonObject.optInt("uid"));
				record.setAvatar(jsonObject.optString("avatar"));
				record.setNickname(jsonObject.optString("nickname"));
				record.setNote(jsonObject.optString("note"));
				record.setJoinFlag(jsonObject.optInt("join_flag"));
				// A missing "dateline" reads as 0, which becomes the Date at the epoch; a value of
				// 90 becomes 90000 milliseconds.
				long dateline = jsonObject.optLong("dateline");
				// dateline is given in seconds
				record.setDateline(new Date(dateline * 1000L));
			} catch (Exception e) {
				e.printStackTrace();
			}
	 		return record;
	 	} else
	 		return null;
	 }
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}
	public int getUid() {
		return uid;
	}
	public void setActId(int actId) {
		this.actId = actId;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAvatar() {
		return avatar;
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
	public void setNote(String note) {
		this.note = note;
	}
	public String getNote() {
		return note;
	}
	public void setJoinFlag(int joinFlag) {
		this.joinFlag = joinFlag;
	}
	public int getJoinFlag() {
		return joinFlag;
	}	 
}
