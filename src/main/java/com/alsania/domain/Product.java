/*
 * Holds a shop product. It has two parsers that read different key spellings: parseFull reads
 * every field using lowercase or underscored keys, and parseBrief reads only the id and type using
 * the camelCase key "productId". Missing keys give 0 or "" through the opt accessors.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	private int productId;
	private int type;                       //类型
	private String image;               	//图片路径
	private int spend;                      //积分
	private String name;                    //道具名
	private String descr;                   //简介
	private int money;                      //原价
	private int usedNum;                    //使用次数
	private String iapProductId;			//IAP商品ID
	private String button;					// 购买按钮文字
	private int voteNum; 					//  支持票数
	private int subcategory;				// 子分类
	
	/**
	 * Returns null only for null input. Malformed JSON is caught and returns a product with
	 * default fields.
	 */
	public static Product parseFull(String jsonStr) {
		Product info = null;
		if (jsonStr != null) {
			info = new Product();
			try {
				JSONObject object = new JSONObject(jsonStr);
				info.setProductId(object.optInt("productid"));
				info.setName(object.optString("name"));
				info.setImage(object.optString("image"));
				info.setDescr(object.optString("descr"));
				info.setUsedNum(object.optInt("usednum"));
				info.setIapProductId(object.optString("iap_product_id"));
				info.setButton(object.optString("button"));
				info.setSpend(object.optInt("spend"));
				info.setType(object.optInt("type"));
				info.setMoney(object.optInt("money"));
				info.setVoteNum(object.optInt("vote_num"));
                // subcategory is read last, so an exception from an earlier lookup leaves it 0.
                info.setSubcategory(object.optInt("subcategory"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Key lookup is case-sensitive, so a payload that uses "productid" yields productId 0 here.
	 * This parser catches only JSONException.
	 */
	public static Product parseBrief(String jsonStr) {
		Product info = null;
		if (jsonStr != null) {
			info = new Product();
			try {
				JSONObject object = new JSONObject(jsonStr);
				// Only productId and type are set; every other field keeps its default.
				info.setProductId(object.optInt("productId"));
				info.setType(object.optInt("type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

    public int getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(int subcategory) {
        this.subcategory = subcategory;
    }

    public int getProductId() {
		return productId;
	}

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public String getName() {
		return name;
	}

    public void setButton(String button) {
        this.button = button;
    }

    public String getButton() {
        return button;
    }

    public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getImage() {
		return image;
	}

    public void setName(String name) {
        this.name = name;
    }

    public void setUsedNum(int usedNum) {
        this.usedNum = usedNum;
    }

    public String getDescr() {
        return descr;
    }

	public void setImage(String image) {
		this.image = image;
	}

    public void setSpend(int spend) {
        this.spend = spend;
    }

	public int getType() {
		return type;
	}

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setIapProductId(String iapProductId) {
        this.iapProductId = iapProductId;
    }

    public void setType(int type) {
		this.type = type;
	}
	
}
