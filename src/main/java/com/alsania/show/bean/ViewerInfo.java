/*
 * Represents one viewer in a room's online list, with identity, role, level and icon urls,
 * vehicle, squad, online flags, treasure data and medals, all as public fields. parseUsers reads
 * the array named by the caller and fills one ViewerInfo per element, calling parseMedals on each
 * element for its medals. Fields absent from the parser, such as enabled and expanded, are never
 * touched by it and start false.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 秀场房间里：在线观众列表 当用户进入房间时，就有一个用户信息
 * 
 * 
 */
public class ViewerInfo {

	public int roomId, uid;
	public String nickname, avatar;
	public int role;
	public int gender;
	/**
	 * 隐身用户头像隐藏
	 */
	public int isAnonymous;
	public int credit;
	public String vehicleAnmMobile, vehicleUrl, levelUrl;
	public int audienceRole;
	public String userShowValue, nobleUrl, verifiedUrl;
	/**
	 * Not set by parseUsers, so a parsed viewer has it false.
	 */
	public boolean enabled;
	public int wand, vip, startDt, rank;
	public String rankUrl, roleUrl, vipUrl, wandUrl, creditUrl;
	public int vehicle; // 入场动画
	public int webOnline,appOnline;

	public String armyName; // 战队名称
	public int armyLevel; // 战队等级
    public String prettyNoUrl;
	public String treasureUrl, userTreasureUrl;
	public int showStatus, liveStatus, userType, treasureLevel;
	/** The room manage list's row is open on this viewer's actions. */
	public boolean expanded;
    
	public ArrayList<Medal> medals;

	/**
	 * A medal as shown beside a viewer: id, name, image url and description, filled only through
	 * its public fields.
	 */
	public static class Medal {
		public int medalId;
		public String medalName;
		public String imageUrl, desc;
	}

	/**
	 * Reads the medals array of the given object; a null json or a missing array gives an empty
	 * list, never null, so a parsed viewer's medals can be iterated directly.
	 */
	public static ArrayList<Medal> parseMedals(JSONObject json) {
		ArrayList<Medal> medals = new ArrayList<Medal>();
		if (json != null) {
			JSONArray list = json.optJSONArray("medals");
			if (list != null) {
				Medal info = null;
				JSONObject jsonOject = null;
				for (int i = 0; i < list.length(); i++) {
					info = new Medal();

					jsonOject = list.optJSONObject(i);
					info.medalId = jsonOject.optInt("medal_id");
					info.medalName = jsonOject.optString("medal_name");
					info.imageUrl = jsonOject.optString("medal_url");
					info.desc = jsonOject.optString("desc");

					medals.add(info);
					info = null;
					jsonOject = null;
				}
			}
		}
		return medals;
	}

	/**
	 * 在线用户列表
	 */
	public static ArrayList<ViewerInfo> parseUsers(JSONObject json, String curSite) {
		ArrayList<ViewerInfo> infos = new ArrayList<ViewerInfo>();
		if (json != null) {
			JSONArray list = json.optJSONArray(curSite);
			if (list != null) {
				ViewerInfo info = null;
				JSONObject jsonOject = null;
				for (int i = 0; i < list.length(); i++) {
					info = new ViewerInfo();

					jsonOject = list.optJSONObject(i);
					// roomid and isanonymous are read with lowercase keys, while most other keys
					// here are camelCase.
					info.roomId = jsonOject.optInt("roomid");
					info.uid = jsonOject.optInt("uid");
					info.nickname = jsonOject.optString("nickname");
					info.avatar = jsonOject.optString("avatar");
					info.role = jsonOject.optInt("role");
					info.gender = jsonOject.optInt("gender");
					info.isAnonymous = jsonOject.optInt("isanonymous");
					info.credit = jsonOject.optInt("credit");
					info.vehicleAnmMobile = jsonOject.optString("vehicleAnmMobile");
					info.vehicleUrl = jsonOject.optString("vehicleUrl");
					info.levelUrl = jsonOject.optString("levelUrl");

					info.audienceRole = jsonOject.optInt("audienceRole");
					info.userShowValue = jsonOject.optString("userShowValue");
					info.nobleUrl = jsonOject.optString("nobleUrl");
					info.verifiedUrl = jsonOject.optString("verifiedUrl");

					info.wand = jsonOject.optInt("wand");
					info.vip = jsonOject.optInt("vip");
					info.startDt = jsonOject.optInt("startDt");
					info.rank = jsonOject.optInt("rank");

					// 图标
					info.rankUrl = jsonOject.optString("rankUrl");
					info.roleUrl = jsonOject.optString("roleUrl");
					info.vipUrl = jsonOject.optString("vipUrl");
					info.wandUrl = jsonOject.optString("wandUrl");
					info.creditUrl = jsonOject.optString("creditUrl");
					info.vehicle = jsonOject.optInt("vehicle");

					info.armyName = jsonOject.optString("armyName"); // 战队名称
					info.armyLevel = jsonOject.optInt("armyLevel"); // 战队等级
                    info.appOnline = jsonOject.optInt("appOnline");
                    info.webOnline = jsonOject.optInt("webOnline");
                    info.prettyNoUrl = jsonOject.optString("prettyNoUrl");
					info.treasureUrl = jsonOject.optString("treasureUrl");
					info.userTreasureUrl = jsonOject.optString("userTreasureUrl");
					info.showStatus = jsonOject.optInt("showStatus");
					info.liveStatus = jsonOject.optInt("liveStatus");
					info.userType = jsonOject.optInt("userType");
					info.treasureLevel = jsonOject.optInt("treasureLevel");
					// Medals are parsed from this viewer's own element, so each viewer gets its
					// own list.
					info.medals = parseMedals(jsonOject);

					infos.add(info);
					info = null;
					jsonOject = null;
				}
			}
		}
		return infos;
	}

}
