/*
 * Carries a medal in two groups of fields: room-side data (room, type, status, price, title,
 * cover, intro) and per-medal data filled by the setters further down. Getters for the second
 * group use display names, each returning one stored field, so callers read medalId through getId
 * and the remaining days through getRemainingTime.
 */
package com.alsania.show.bean;

public class AnchorMedal {
	private int roomId, type, status, price,count,sort;
	private String title, coverUrl, intro;

	public int getRoomId() {
		return roomId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getType() {
		return type;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getIntro() {
		return intro;
	}
	public void setSort(int sort) {
		this.sort = sort;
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
	 * Returns medalId, not roomId; the two ids are separate fields.
	 */
	public int getId() {
		return medalId;
	}

	public int getRemainingTime() {
		return indate;
	}

	/**
	 * Returns the raw isShow value given to setIsShow, with no conversion.
	 */
	public int getAdornStatus() {
		return isShow;
	}

	/**
	 * Returns medalUrl; coverUrl has its own getter above.
	 */
	public String getIconUrl() {
		return medalUrl;
	}

	/**
	 * Description text with both a setter and a getter, kept apart from intro.
	 */
	private String desc;

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
