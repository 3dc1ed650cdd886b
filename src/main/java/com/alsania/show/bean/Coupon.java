/*
 * Holds one coupon read from a JSON object. fromJson builds and returns a new Coupon rather than
 * filling the one it is called on, so callers need some instance to call it on and must use the
 * return value.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

public class Coupon {

	private int num;
	private int price;

	public int getPrice() {
		return price;
	}

	private String icon;
	private String name;
	private String note;
	private int couponId;
	private int category;

	/**
	 * Missing keys give 0 for numbers and "" for strings; a null obj throws NullPointerException.
	 */
	public Coupon fromJson(JSONObject obj) {
		Coupon cp = new Coupon();
		cp.setCouponId(obj.optInt("couponId"));
		cp.setCategory(obj.optInt("category"));
		cp.setIcon(obj.optString("icon"));
		cp.setName(obj.optString("name"));
		cp.setPrice(obj.optInt("price"));
		cp.setNote(obj.optString("note"));
		cp.setNum(obj.optInt("num"));
		return cp;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIcon() {
		return icon;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getNote() {
		return note;
	}
}
