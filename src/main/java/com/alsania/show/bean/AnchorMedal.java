package com.alsania.show.bean;

/**
 * Holder for one anchor medal entry keyed by roomId. Fields are set one by one by the caller, with
 * no parsing here.
 */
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
	
	
}
