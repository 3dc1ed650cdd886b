/*
 * Turns the "users" array of a server JSON reply into a list of gift-sender rows, one RankUser per
 * array element, with every field copied from a fixed key.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankUser {
	/** 送礼人user　id */
	public int fromUid;
	/** 送礼人昵称 */
	public String nickname;
	/** 送礼人头像 */
	public String avatar;
	/** 送礼人性别 */
	public int gender;
	/** 送礼人级别 */
	public String levelName;
	/** 礼物图片路径 */
	public String picUrl;
	/** 礼物单价 */
	public int price;
	/** 累计价值 */
	public int addValue;
	/** 礼物总数 */
	public int giftCount;
	/** 时间（毫秒） */
	public long time;
	/**
	 * Returns an empty list, never null, when the "users" key is absent or its array is empty;
	 * otherwise list order follows the array order.
	 */
	public static ArrayList<RankUser> parseUsers(JSONObject json) {
		ArrayList<RankUser> users = new ArrayList<RankUser>();
		JSONArray array = json.optJSONArray("users");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				RankUser ranks = new RankUser();
				JSONObject object = array.optJSONObject(i);
				ranks.addValue = object.optInt("add_value");
				ranks.avatar = object.optString("avatar");
				// The server value is multiplied by 1000 to fill the millisecond field, so a
				// dateline of 5 gives 5000.
				ranks.time = object.optLong("dateline")*1000;
				ranks.fromUid = object.optInt("fuid");
				ranks.gender = object.optInt("gender");
				ranks.levelName = object.optString("name");
				ranks.nickname = object.optString("nickname");
				ranks.giftCount = object.optInt("num");
				ranks.picUrl = object.optString("pic_url");
				ranks.price = object.optInt("price");
				users.add(ranks);
			}
		}
		return users;
	}
}
