package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one prop entry and parses lists of them from two JSON layouts. parseProps reads the
 * "props" array with snake-case keys. parseItems reads the "list" array with camelCase keys and
 * fills a different set of fields, including previewUrl, status and icon. Any field a parser does
 * not read stays at 0 or null.
 */
public class PropInfo {

	//admin_pid	Int	道具ID
	public int adminPid;

	//descr	String	道具描述
	public String descr;

	public int duration;
	//name	String  名称
	public String name;

	public String icon;

	//pic_url	String	道具图片URL地址
	public String picUrl;
	public int price;
	
	public String remain;
	
	public String nickname;
	
	public int type;
	
	public int renewPid;
	public int renewPrice;
	
	/**
	 * Of the two parsers, only parseProps sets discount, nickname, remainOther and subcategory.
	 */
	public int discount;
	
	public String unit;
	
	public String remainOther;
	
	public String previewUrl;
	
	/**
	 * Of the two parsers, only parseItems sets status, previewUrl and icon.
	 */
	public int status;
	
	public int subcategory;

	/**
	 * result must not be null, because optJSONArray is called on it directly. A missing or empty
	 * "props" array gives an empty list. There is no catch around each element, so an element that
	 * is not an object makes optJSONObject return null, the next call throws, and the whole parse
	 * ends.
	 */
	public static ArrayList<PropInfo> parseProps(JSONObject result) {
		ArrayList<PropInfo> props = new ArrayList<PropInfo>();

		JSONArray array = result.optJSONArray("props");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); ++i) {
				JSONObject object = array.optJSONObject(i);
				PropInfo prop = new PropInfo();
				prop.adminPid = object.optInt("admin_pid");
				prop.descr = object.optString("descr");
				prop.duration = object.optInt("duration");
				prop.name = object.optString("name");
				prop.picUrl = object.optString("pic_url");
				prop.price = object.optInt("price");
				prop.remain = object.optString("remain");
				prop.type = object.optInt("type");
				prop.renewPid = object.optInt("renew_pid");
				prop.renewPrice = object.optInt("renew_price");
				prop.discount = object.optInt("discount");
				prop.nickname = object.optString("nickname");
				prop.unit = object.optString("unit");
				prop.remainOther = object.optString("remain_other");
				prop.subcategory = object.optInt("subcategory");
				props.add(prop);
			}
		}
		return props;
	}
	
	public static ArrayList<PropInfo> parseItems(JSONObject result) {
		ArrayList<PropInfo> props = new ArrayList<PropInfo>();
		JSONArray array = result.optJSONArray("list");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); ++i) {
				JSONObject object = array.optJSONObject(i);
				PropInfo prop = new PropInfo();
				// In this layout the prop id comes from "adminPropId" and picUrl is filled from
				// "screenUrl".
				prop.adminPid = object.optInt("adminPropId");
				prop.duration = object.optInt("duration");
				prop.price = object.optInt("price");
				prop.name = object.optString("name");
				prop.picUrl = object.optString("screenUrl");
				prop.renewPrice = object.optInt("renewPrice");
				prop.descr = object.optString("descr");
				prop.previewUrl = object.optString("previewUrl");
				prop.status = object.optInt("status");
				prop.icon = object.optString("icon");
				props.add(prop);
			}
		}
		return props;
	}
}
