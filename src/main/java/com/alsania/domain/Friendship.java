/*
 * Serializable bean for a relation between two users: an "a" side and a "b" side, each with uid,
 * nickname and avatar, plus an id, a note and a date. The static parse builds one from a JSON
 * string. It uses optInt and optString, so missing keys yield defaults instead of errors.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class Friendship implements Serializable{
	private int mid;
	private int auid;
	private int buid;
	private String anickname;
	private String aavatar;
	private String bnickname;
	private String bavatar;
	private String note;
	private Date dateline;
	
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public void setDateline(Date dateline) {
		this.dateline = dateline;
	}
	public int getAuid() {
		return auid;
	}
	public void setAuid(int auid) {
		this.auid = auid;
	}
	public void setAnickname(String anickname) {
		this.anickname = anickname;
	}
	public String getAnickname() {
		return anickname;
	}
	public void setBuid(int buid) {
		this.buid = buid;
	}
	public void setAavatar(String aavatar) {
		this.aavatar = aavatar;
	}
	public String getAavatar() {
		return aavatar;
	}
	public void setBnickname(String bnickname) {
		this.bnickname = bnickname;
	}
	public int getBuid() {
		return buid;
	}
	public void setBavatar(String bavatar) {
		this.bavatar = bavatar;
	}
	public String getBnickname() {
		return bnickname;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Date getDateline() {
		return dateline;
	}
	public String getNote() {
		return note;
	}
	
	/**
	 * Returns null only for null input. Text that is not valid JSON prints a stack trace and
	 * returns a Friendship whose fields keep their defaults.
	 */
	public static Friendship parse(String json){
		Friendship friendship = null;
		if (null != json) {
			friendship = new Friendship();
			try {
				JSONObject jsonObj = new JSONObject(json);
				friendship.setMid(jsonObj.optInt("mid"));
				friendship.setAuid(jsonObj.optInt("auid"));
				friendship.setAnickname(jsonObj.optString("anickname"));
				friendship.setAavatar(jsonObj.optString("aavatar"));
				friendship.setBuid(jsonObj.optInt("buid"));
				friendship.setBnickname(jsonObj.optString("bnickname"));
				friendship.setBavatar(jsonObj.optString("bavatar"));
				friendship.setNote(jsonObj.optString("note"));
				// dateline is treated as seconds and scaled to milliseconds for Date. For example,
				// 1000 becomes 1,000,000 ms after the epoch, and a missing value gives 0, the
				// epoch itself.
				long temptime = jsonObj.optLong("dateline");
				friendship.setDateline(new Date(temptime * 1000L));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return friendship;
	}
}
