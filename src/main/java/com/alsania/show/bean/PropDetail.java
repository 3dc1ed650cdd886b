/*
 * Holds the details of one prop and parses them from a JSON string. fromJson builds the JSONObject
 * itself, then fills each field through its setter from keys such as "admin_pid", "pic_url" and
 * "renew_price". The fields are public as well as having accessors, so callers can also write them
 * directly.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

public class PropDetail {
	//admin_pid	Int	道具ID
	public int adminPid;

	//descr	String	道具描述
	public String descr;

    public int duration;
	//name	String  名称
	public String name;

	//pic_url	String	道具图片URL地址
	public String picUrl;
    public int price;
	
	/**
	 * remain is kept as text rather than a number, so it holds whatever string the JSON carries.
	 */
	public String remain;
	
	public int type;
	
	/**
	 * renewPid and renewPrice come from "renew_pid" and "renew_price", and an absent key gives 0.
	 */
	public int renewPid;
	public int renewPrice;
	
	public String unit;
	
	/**
	 * A null string gives null. Text that is not valid JSON makes the JSONObject constructor
	 * throw; the exception is printed and a detail is still returned. In that case its string
	 * fields stay null, whereas valid JSON with missing keys gives empty strings.
	 */
	public static PropDetail fromJson(String json) {
		if (json != null) {
			PropDetail detail = new PropDetail();
			try {
	            JSONObject object = new JSONObject(json);
	            detail.setAdminPid(object.optInt("admin_pid"));
	            detail.setDescr(object.optString("descr"));
	            detail.setDuration(object.optInt("duration"));
	            detail.setName(object.optString("name"));
	            detail.setPicUrl(object.optString("pic_url"));
	            detail.setPrice(object.optInt("price"));
	            detail.setRemain(object.optString("remain"));
	            detail.setType(object.optInt("type"));
	            detail.setRenewPid(object.optInt("renew_pid"));
	            detail.setRenewPrice(object.optInt("renew_price"));
	            detail.setUnit(object.optString("unit"));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return detail;
		}
		return null;
	}

	public int getAdminPid() {
		return adminPid;
	}

	public void setAdminPid(int adminPid) {
		this.adminPid = adminPid;
	}

	public int getPrice() {
		return price;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public void setDuration(int duration) {
        this.duration = duration;
    }

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDuration() {
		return duration;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setRenewPid(int renewPid) {
		this.renewPid = renewPid;
	}

	public String getDescr() {
		return descr;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public void setRenewPrice(int renewPrice) {
		this.renewPrice = renewPrice;
	}

	public String getRemain() {
		return remain;
	}

	public int getRenewPrice() {
		return renewPrice;
	}
}
