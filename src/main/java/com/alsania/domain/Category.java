/*
 * Parses one category JSON object into a bean of id, name, type and display count; only setters
 * are defined.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * 分类对象
 */
public class Category {
	private int categoryType;
	private String categoryName;
	private int categoryId;
	private int displayNum;

	/**
	 * 解析json
	 */
	public static Category fromJson(String jsonString) {
		Category category = null;
		try {
			if (jsonString != null) {
				category = new Category();
				JSONObject json = new JSONObject(jsonString);
				// optInt and optString do not throw on a missing key: an absent category_id gives
				// 0 and an absent category_name gives an empty string. Invalid JSON still returns
				// the empty Category created above.
				category.setCategoryId(json.optInt("category_id"));
				category.setCategoryName(json.optString("category_name"));
				category.setDisplayNum(json.optInt("category_displaynum"));
				category.setCategoryType(json.optInt("category_type"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return category;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDisplayNum(int displayNum) {
		this.displayNum = displayNum;
	}
}
