/*
 * Bean for a gift definition that can also carry the record of a given gift: sender uid, username,
 * avatar, time and status. parse builds one from a JSON string. Required numeric fields arrive as
 * strings and go through Integer.parseInt, while optional fields are read only when the key is
 * present and not null.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class Gift {
	private int giftId;
	private String category;
	private String name;
	private String image;
	private int money;
	private int beautyValue;
	private int weathValue;
	private int vipLevel;
	private int consumerNum;
	
	/**
	 * The fields from custGiftId onward, plus category, consumerNum, status and desc, are set only
	 * when the response carries them and otherwise keep their defaults.
	 */
	private int custGiftId;
	private int fuid;
	private String username;
	private String avatar;
	
	/**
	 * Stays null unless the response holds a non-null givetime.
	 */
	private Date giveTime;

	private int status;
	private String desc;
	private int gender;
	
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setGiveTime(Date giveTime) {
		this.giveTime = giveTime;
	}
	public String getDesc() {
		return desc;
	}
	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getGiftId() {
		return giftId;
	}
	public void setMoney(int money) {
		this.money = money;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getName() {
		return name;
	}
	public void setBeautyValue(int beautyValue) {
		this.beautyValue = beautyValue;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setWeathValue(int weathValue) {
		this.weathValue = weathValue;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getMoney() {
		return money;
	}
	public void setConsumerNum(int consumerNum) {
		this.consumerNum = consumerNum;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getBeautyValue() {
		return beautyValue;
	}
	public void setCustGiftId(int custGiftId) {
		this.custGiftId = custGiftId;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public int getWeathValue() {
		return weathValue;
	}
	public void setFuid(int fuid) {
		this.fuid = fuid;
	}
	public int getConsumerNum() {
		return consumerNum;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getFuid() {
		return fuid;
	}
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	public String getUsername() {
		return username;
	}
	public String getAvatar() {
		return avatar;
	}
	public Date getGiveTime() {
		return giveTime;
	}
	public int getVipLevel() {
		return vipLevel;
	}
	
	
	/**
	 * Returns null for null input. An exception stops parsing at the failing field, prints its
	 * stack trace and returns the Gift with only the earlier fields set. For example, a
	 * non-numeric "money" leaves giftId, category, name and image set and everything after them at
	 * its default.
	 */
	public static Gift parse(String json) {
		Gift gift = null;
		if (null != json) {
			gift = new Gift();
			try {
				JSONObject jsonObj = new JSONObject(json);
				// admingiftid, money, beautyvalue and weathvalue are required. A missing or
				// non-numeric value makes parseInt throw.
				gift.setGiftId(Integer.parseInt(jsonObj
						.optString("admingiftid")));
				// isNull is true both for an absent key and for a JSON null, so each guarded field
				// keeps its default in either case.
				if(!jsonObj.isNull("category")){
					gift.setCategory(jsonObj.optString("category"));
				}
				gift.setName(jsonObj.optString("name"));
				gift.setImage(jsonObj.optString("image"));
				gift.setMoney(Integer.parseInt(jsonObj.optString("money")));
				// gender and vip_level use optInt, so a missing value gives 0 rather than an
				// exception.
				gift.setGender(jsonObj.optInt("gender"));
				gift.setBeautyValue(Integer.parseInt(jsonObj
						.optString("beautyvalue")));
				gift.setWeathValue(Integer.parseInt(jsonObj
						.optString("weathvalue")));
				if(!jsonObj.isNull("consumernum")){
					gift.setConsumerNum(Integer.parseInt(jsonObj
							.optString("consumernum")));
				}
				if(!jsonObj.isNull("custgiftid")){
					gift.setCustGiftId(Integer.parseInt(jsonObj
						.optString("custgiftid")));
				}
				if(!jsonObj.isNull("fuid")){
					gift.setFuid(Integer.parseInt(jsonObj.optString("fuid")));
				}
				if(!jsonObj.isNull("username")){
					gift.setUsername(jsonObj.optString("username"));
				}
				if(!jsonObj.isNull("avatar")){
					gift.setAvatar(jsonObj.optString("avatar"));
				}
				if(!jsonObj.isNull("givetime")){
					// givetime is treated as seconds and scaled to milliseconds. For example, 60
					// becomes a Date 60,000 ms after the epoch.
					long temptime = Long.parseLong(jsonObj.optString("givetime"));
					gift.setGiveTime(new Date(temptime * 1000L));
				}
				if(!jsonObj.isNull("status")){
					gift.setStatus(Integer.parseInt(jsonObj.optString("status")));
				}
				if(!jsonObj.isNull("desc1")){
					// The description is read from the key "desc1", not "desc".
					gift.setDesc(jsonObj.optString("desc1"));
				}
				gift.setVipLevel(jsonObj.optInt("vip_level"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return gift;
	}
	
}
