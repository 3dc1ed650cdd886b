/*
 * Holds one row of an affinity ranking between a user and an anchor as plain fields; callers fill
 * it through setters, and only grade and level can be read back.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * 好友与主播亲密度榜
 * 
 */
public class AffinityRule implements Serializable{

	private int userId,  count,grade,level;
	private String nickname, avatarUrl, remark;
	/**
	 * The only long field; no getter returns it, so outside code can set it but not read it.
	 */
	private long time;
	public int getGrade() {
		return grade;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	
}
