/*
 * Holds a user's medal entry: user identity, level, status, score, type and description in one
 * group, and medal id, name, remaining days, display order, expiry, worn flag and icon url in a
 * second group with its own setters. Getters for the second group return single fields under
 * display names.
 */
package com.alsania.show.bean;

/**
 * show秀场：我在秀场的勋章
 * 
 */
public class UserMedal {
	/**
	 * count and type have only setters; no getter reads them back.
	 */
	private int userId, level, count, status, score,type;
	private String nickname, avatarUrl, desc;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getDesc() {
		return desc;
	}
    public void setType(int type){
        this.type=type;
    }

	// one medal as MedalParser reads it: the remaining days (indate), worn or not (isShow)
	private int medalId, indate, displayOrder, expire, isShow;
	private String medalName, medalUrl;

	public void setMedalId(int medalId) {
		this.medalId = medalId;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public void setIndate(int indate) {
		this.indate = indate;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setMedalUrl(String medalUrl) {
		this.medalUrl = medalUrl;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	/**
	 * Returns medalId; getRemainingTime, getAdornStatus and getIconUrl likewise return indate,
	 * isShow and medalUrl.
	 */
	public int getMedalId() {
		return medalId;
	}

	/**
	 * Returns indate as stored; nothing here counts it down.
	 */
	public int getRemainingTime() {
		return indate;
	}

	public int getAdornStatus() {
		return isShow;
	}

	public String getIconUrl() {
		return medalUrl;
	}
}
