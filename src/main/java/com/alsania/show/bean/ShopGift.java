/*
 * Holds one shop gift and builds gift lists from two sources. loadShelfGifts takes generic map
 * data and round-trips it through JSON. It keeps only on-shelf, non-test gifts of one category,
 * appends them to a caller-supplied list, sorts that list and reports the newest shelf time.
 * parseGifts reads a "gifts" array from a reply and fills display fields (note, view and original
 * URLs, banner template) from ResourceConfig, keyed by gift id. sortValue is a separate mark that
 * only the setSortIndex and setSelectCount setters change.
 */
package com.alsania.show.bean;

import com.galvavik.core.util.JsonUtil;
import com.alsania.config.ResourceConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城礼物
 */
public class ShopGift implements Serializable {
    /** 礼物id */
    private String giftId;
    /** 礼物价格 */
    private String price;
    /** 礼物名字 */
    private String name;
    /** 可发礼物的图片路径 */
    private String picUrl;
    /** 礼物背包中礼物数量 */
    private int giftNum;
    /** 礼物的分类（二级类目） */
    private int subcategory;
    /**
     * Set by neither parser: the gift panels mark the selected gift with 1, the others with 0.
     */
    private int sortValue =0;
    /** 礼物描述 */
    private String note;
    /** 礼物的实际路径（原图） **/
    private String originalUrl;
    /** 礼物模板id */
    private int bannerTemplateId;
    /** 礼物的展示路径（礼物架） **/
    private String viewUrl;
    /** 礼物显示的排序值 **/
    private int displayOrder;

    /** 解析切架礼物
     * @return 服务器礼物最后更新时间
     */
    public static long loadShelfGifts(int category, List<Map<String,Object>> md, ArrayList<ShopGift> shoGifts){
    	// The map list is serialised with JsonUtil and reparsed so the filtering below can use
    	// org.json opt accessors with defaults.
    	String s = JsonUtil.toJson(md);
    	JSONArray jsonArray;
    	// Stays 0 when no accepted gift carries a positive shelfDateline, and the method then
    	// returns 0.
    	long serverLastGiftUpDateTime=0;
 		try {
 			jsonArray = new JSONArray(s);
 			int length = jsonArray.length();
 			JSONObject jsonObject = null;
 			ShopGift shopGift = null;
 			for (int i = 0; i < length; i++) {
 				jsonObject = jsonArray.optJSONObject(i);
 				
 				int jsonObject_category = jsonObject.optInt("category",0);
 				int isTest = jsonObject.optInt("isTest",0);
 				int status = jsonObject.optInt("status",0);
 				//将需要上架的该分类的礼物加入集合,不显示测试礼物
 				if(category == jsonObject_category && status==1 && isTest!=1){
 					shopGift = new ShopGift();
 					shopGift.setNote(jsonObject.optString("note",""));//礼物描述
					shopGift.setViewUrl(jsonObject.optString("viewUrl",""));
					shopGift.setOriginalUrl(jsonObject.optString("originalUrl",""));
					shopGift.setGiftId(jsonObject.optString("giftid",""));
					shopGift.setPrice(jsonObject.optString("price",""));
					shopGift.setName(jsonObject.optString("name",""));
					shopGift.setSubcategory(jsonObject.optInt("subcategory"));
					shopGift.setDisplayOrder(jsonObject.optInt("displayOrder",0));
					long shelfDateline = jsonObject.optLong("shelfDateline", 0);
					// Only accepted gifts count toward the maximum, so a dateline of 100 on a kept
					// gift and 900 on a rejected one returns 100.
					if(shelfDateline>serverLastGiftUpDateTime){
						serverLastGiftUpDateTime = shelfDateline;
					}
					shopGift.setBannerTemplateId(jsonObject.optInt("bannerTemplateId"));
					//将上架礼物加入list
					shoGifts.add(shopGift);
 				}
 			}
 		} catch (JSONException e) {
 			// On JSONException the stack trace is printed and gifts already appended stay in the
 			// list; the sort below still runs.
 			e.printStackTrace();
 		}
    	// 有上架礼物才需要进行礼物显示排序
    	if(shoGifts.size() > 0) {
    		Collections.sort(shoGifts,new Comparator() {
    			// Orders ascending by displayOrder, then by price, then by gift id. Price and
    			// giftid must parse as decimal integers once a tie reaches them, or parseInt
    			// throws NumberFormatException. Example: displayOrder 3 vs 3 and prices "20" vs
    			// "5" gives 20-5=15, so the gift priced 5 sorts first.
    			public int compare(Object o1, Object o2) {
    				int result=0;
    				ShopGift g1=(ShopGift) o1;
    				ShopGift g2=(ShopGift) o2;
    				int s1 = g1.getDisplayOrder();
    				int s2 = g2.getDisplayOrder();
    				if(s1 == s2){// 排序值相同时按照礼物价格 价格低的在前
    					s1 = Integer.parseInt(g1.getPrice());
    					s2 = Integer.parseInt(g2.getPrice());
    					if(s1==s2){// 价格相同时按照礼物id
    						s1 = Integer.parseInt(g1.getGiftId());
    						s2 = Integer.parseInt(g2.getGiftId());
    					}
    				}
    				result = s1-s2;
    				return result;
    			}
    		});
    	}
    	return serverLastGiftUpDateTime;
    }
    
    /**
     * Returns an empty list when "gifts" is missing or empty. Each gift keeps its backpack count
     * from gift_num, while the note, view URL, original URL and banner template id come from
     * ResourceConfig lookups on the gifts table by gift id.
     */
    public static ArrayList<ShopGift> parseGifts(String roomId,JSONObject json) {
		ArrayList<ShopGift> shopGifts = new ArrayList<ShopGift>();
    	JSONArray jsonArray;
    	jsonArray = json.optJSONArray("gifts");
    	if (jsonArray!=null && jsonArray.length() > 0) {
    		for (int i = 0; i < jsonArray.length(); i++) {
    			ShopGift shopGift = new ShopGift();
    			JSONObject object = jsonArray.optJSONObject(i);
    			shopGift.setNote(object.optString("note",""));//礼物描述
    			shopGift.setGiftId(object.optString("giftid",""));
    			shopGift.setPrice(object.optString("price",""));
    			shopGift.setName(object.optString("name",""));
    			shopGift.setPicUrl(object.optString("pic_url",""));//礼物地址
    			shopGift.setGiftNum(object.optInt("gift_num"));//礼物背包内数量
    			shopGift.setSubcategory(object.optInt("subcategory"));
    			// This lookup runs after the JSON note is set, so the ResourceConfig value is the
    			// one the gift keeps.
    			shopGift.setNote(ResourceConfig.lookupString("gifts","giftid",shopGift.getGiftId(),"note"));
    			shopGift.setViewUrl(ResourceConfig.lookupString("gifts","giftid",shopGift.getGiftId(),"viewUrl"));
    			shopGift.setOriginalUrl(ResourceConfig.lookupString("gifts","giftid",shopGift.getGiftId(),"originalUrl"));
    			shopGift.setBannerTemplateId(ResourceConfig.lookupInt("gifts","giftid",shopGift.getGiftId(),"bannerTemplateId"));
    			shopGifts.add(shopGift);
			}
    	}
    	return shopGifts;
	}
    /**
     * 礼物的分类（二级类目）
     */
    public int getSubcategory() {
        return subcategory;
    }

    /**
     * 礼物背包中礼物数量
     */
    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    /**
     * 礼物描述
     */
    public String getNote() {
        return note;
    }

    public void setSortIndex(int sortValue) {
        this.sortValue = sortValue;
    }

    /** Clears (0) or sets (1) the selection mark that setSortIndex keeps. */
    public void setSelectCount(int selectCount) {
        this.sortValue = selectCount;
    }

    /**
     * 礼物id
     */
    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    /**
     * 礼物背包中礼物数量
     */
    public int getGiftNum() {
        return giftNum;
    }

    /**
     * 礼物模板id
     */
    public void setBannerTemplateId(int bannerTemplateId) {
        this.bannerTemplateId = bannerTemplateId;
    }

    /**
     * 礼物价格
     */
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns whichever of setSortIndex or setSelectCount wrote last, since both write the same
     * field.
     */
    public int getSortIndex() {
        return sortValue;
    }

    /**
     * 礼物显示的排序值
     */
    public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

    /**
     * 礼物名字
     */
    public void setName(String name) {
        this.name = name;
    }

	/**
     * 礼物id
     */
    public String getGiftId() {
        return giftId;
    }

    /**
     * 礼物的实际路径（原图）
     */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * 礼物价格
     */
    public String getPrice() {
        return price;
    }

    /**
     * 礼物的展示路径（礼物架）
     */
    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    /**
     * 礼物名字
     */
    public String getName() {
        return name;
    }

    /**
     * 礼物的实际路径（原图）
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * 礼物的展示路径（礼物架）
     */
    public String getViewUrl() {
        return viewUrl;
    }

    /**
     * 礼物模板id
     */
    public int getBannerTemplateId() {
        return bannerTemplateId;
    }

    /**
     * 礼物显示的排序值
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * 可发礼物的图片路径
     */
    public String getPicUrl() {
        return picUrl;
    }

    /**
     * 可发礼物的图片路径
     */
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * 礼物描述
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 礼物的分类（二级类目）
     */
    public void setSubcategory(int i) {
        this.subcategory = i;
    }

}
