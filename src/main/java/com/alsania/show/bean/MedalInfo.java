/*
 * Parses a user's medals from the user_medal array of a JSON response, using snake_case keys, into
 * objects holding id, name, use flag, days, status, description, validity, url and count.
 * parseUserMedals sets every field, but only medalUrl has a getter.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人秀场：勋章信息
 * 
 */
public class MedalInfo {
	private int medalId,isUse,inDate,status;
	/**
	 * num and validity are stored as strings and read with optString, so a numeric value arrives
	 * as its text.
	 */
	private String  medalName,desc,validity,medalUrl,num;
	
	/**
	 * A null json or a missing user_medal array returns an empty list; each element becomes one
	 * MedalInfo in array order.
	 */
	public static ArrayList<MedalInfo> parseUserMedals(JSONObject json) throws JSONException{
		ArrayList<MedalInfo> medals = new ArrayList<MedalInfo>();
		if(json != null){
			JSONArray list = json.optJSONArray("user_medal");
			if(list != null){
				MedalInfo medalInfo = null;
				JSONObject jsonOject = null;
				for(int i = 0; i < list.length(); i++){
					medalInfo = new MedalInfo();
					
					jsonOject = list.optJSONObject(i);
					medalInfo.setMedalUrl(jsonOject.optString("medal_url")); 
					medalInfo.setStatus(jsonOject.optInt("status"));
					medalInfo.setDesc(jsonOject.optString("desc"));
					// The JSON key is lowercase indate, while the field is named inDate.
					medalInfo.setInDate(jsonOject.optInt("indate"));
					medalInfo.setIsUse(jsonOject.optInt("is_use"));
					medalInfo.setMedalId(jsonOject.optInt("medal_id"));
					medalInfo.setMedalName(jsonOject.optString("medal_name"));
					medalInfo.setNum(jsonOject.optString("num"));
					medalInfo.setValidity(jsonOject.optString("validity"));
					
					medals.add(medalInfo);
					medalInfo = null;
					jsonOject = null;
				}
			}
		}
		return medals;
	}
	public String getMedalUrl() {
		return medalUrl;
	}
	public void setMedalId(int medalId) {
		this.medalId = medalId;
	}
	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}
	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setInDate(int inDate) {
		this.inDate = inDate;
	}
	public void setValidity(String validity) {
		this.validity = validity;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setMedalUrl(String medalUrl) {
		this.medalUrl = medalUrl;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
}
