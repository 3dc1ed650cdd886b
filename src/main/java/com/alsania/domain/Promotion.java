/*
 * Parses one promotion JSON object into a serializable bean of id, count text, image, title and
 * description; only setters are defined, and the JSON key descr fills description.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Promotion implements Serializable {
	private int mid;
	private String num;
	private String image;
	private String title;
	private String description;

	/**
	 * 解析json
	 * 
	 * @return Promotion
	 */
	public static Promotion fromJson(String jsonString) {
		Promotion promotion = null;
		try {
			if (jsonString != null) {
				promotion = new Promotion();
				JSONObject json = new JSONObject(jsonString);
				if(!json.isNull("mid")){
					// mid is read as text and then parsed, so "42" and 42 both give 42. Text that
					// is not an integer makes parseInt throw and the catch prints it. The returned
					// Promotion then keeps mid at 0, and num, image, title and description are
					// never set.
					promotion.setMid(Integer.parseInt(json
							.optString("mid")));
				}
				if(!json.isNull("num")){
					promotion.setNum(json.optString("num"));
				}
				if(!json.isNull("image")){
					promotion.setImage(json.optString("image"));
				}
				if(!json.isNull("title")){
					promotion.setTitle(json.optString("title"));
				}
				if(!json.isNull("descr")){
					promotion.setDescription(json.optString("descr"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return promotion;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
