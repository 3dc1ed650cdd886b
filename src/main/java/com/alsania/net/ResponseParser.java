package com.alsania.net;

import android.content.Context;
import android.os.Handler;

import com.alsania.domain.Gift;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.Product;
import com.alsania.domain.RechargeInfo;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.show.bean.FollowUser;
import com.alsania.show.bean.RoomItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the server's answers: {"status":{"statuscode":0,"message":"..."},"data":{...}}. Each
 * result map holds "connect" (0 answered, 1 no answer), the status code under
 * NetConfig.StatusCodeKey, the message under NetConfig.MessageKey, and each entry of "data" under
 * its own key, objects as maps and arrays as lists; a data array stands under "list". Parsers
 * for answers that screens read as the app's own objects add those.
 */
public class ResponseParser {
	public static String statusKey = "status";
	public static String dataKey = "data";

	/** The answer's status and data; an answer that can't be read gives status -1. */
	public static HashMap<Object, Object> parse(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json == null || json.equals("fail")) {
			map.put("connect", 1);
			map.put(NetConfig.StatusCodeKey, -1);
			return map;
		}
		map.put("connect", 0);
		try {
			JSONObject root = new JSONObject(json);
			JSONObject status = root.optJSONObject(statusKey);
			map.put(NetConfig.StatusCodeKey, status == null ? -1 : status.optInt("statuscode", -1));
			map.put(NetConfig.MessageKey, status == null ? "" : status.optString("message"));
			Object data = root.opt(dataKey);
			if (data instanceof JSONObject) {
				JSONObject object = (JSONObject) data;
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, toJava(object.get(key)));
				}
			} else if (data instanceof JSONArray) {
				map.put("list", toJava(data));
			}
		} catch (JSONException e) {
			map.put(NetConfig.StatusCodeKey, -1);
		}
		return map;
	}

	/** JSON objects as maps, arrays as lists, null as null; other values as they are. */
	public static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(toJava(array.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	private static JSONObject data(String json) {
		try {
			return new JSONObject(json).optJSONObject(dataKey);
		} catch (Exception e) {
			return null;
		}
	}

	/** Fills the map with the answer's status and entries; returns the data object itself. */
	public static JSONObject parseDataObject(HashMap<Object, Object> map, String json) {
		map.putAll(parse(json));
		return data(json);
	}

	/**
	 * A login answer: on success the user under "loginresult", and its "open_id" and
	 * "refresh_token". The data names the user as uid, username, nickname, avatar, gender,
	 * sessionid, access_token, expires_in, refresh_expires_in, session_key, skey, skey_version,
	 * xmpp_server, xmpp_port, server_host, server_port, poll_interval, poll_count, usertype,
	 * level, role, mobile.
	 */
	public static HashMap<Object, Object> parseLoginInfo(String json, Context context) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null && Integer.valueOf(0).equals(map.get(NetConfig.StatusCodeKey)))
			map.put("loginresult", toUser(data));
		return map;
	}

	public static HashMap<Object, Object> parseRapidLoginResult(String json, Context context) {
		return parseLoginInfo(json, context);
	}

	public static HashMap<Object, Object> parseUserInfo(String json) {
		return parseLoginInfo(json, null);
	}

	static UserInfo toUser(JSONObject d) {
		UserInfo u = new UserInfo();
		u.setUserId(d.optInt("uid"));
		u.setUserName(d.optString("username", null));
		u.setNickname(d.optString("nickname", null));
		u.setAvatar(d.optString("avatar", null));
		u.setGender(d.optInt("gender"));
		u.setSessionId(d.optString("sessionid", null));
		u.setAccessToken(d.optString("access_token", null));
		u.setToken(d.optString("access_token", null));
		u.setOpenId(d.optString("open_id", null));
		u.setExpiresIn(d.optInt("expires_in"));
		u.setRefreshExpiresIn(d.optLong("refresh_expires_in"));
		u.setSessionKey(d.optString("session_key", null));
		u.setRefreshToken(d.optString("refresh_token", null));
		u.setSkey(d.optString("skey", null));
		u.setSkyVersion(d.optInt("skey_version"));
		u.setXmppServer(d.optString("xmpp_server", null));
		u.setXmppPort(d.optInt("xmpp_port"));
		u.setServerHost(d.optString("server_host", null));
		u.setServerPort(d.optInt("server_port"));
		u.setPollInterval(d.optInt("poll_interval"));
		u.setPollCount(d.optInt("poll_count"));
		u.setUserType(d.optInt("usertype"));
		u.setLevel(d.optInt("level"));
		u.setRole(d.optInt("role"));
		u.setMobile(d.optString("mobile", null));
		u.setLoginInfo(d.toString());
		return u;
	}

	/** The notification settings; the handler and first-run flag are for its caller. */
	public static HashMap<Object, Object> parseSystemConfig(String json, Context context, Handler handler, boolean first) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseActionResult(String json, int action) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseActivity(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseActivityComments(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseActivityList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseActivityUserInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAdminList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAlbumAndMedia(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAlbumCategories(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAnchorMembers(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAppVersion(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseApplicants(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseArmyContribution(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseArmyContribution2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseArmyInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseArmyList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAttentionList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAuctionInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAuctionInfo2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAuctions(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAvatarResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseBalanceResult(String json, Context context) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseBigAvatarAndRoom(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseBlockUsers(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseCloseToList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseCloseness(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseCommentList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseComments(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseDataResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseDeductResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseEntities(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseEntityList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseEventResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilies(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilies2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilyClass(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilyDetail(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilyDiscussions(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilyInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFamilyInfo2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFriends(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseGameInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseGiftDetail(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseGiftList(String json, int type) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseGiftList2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseGiftLottery(String json, int giftCount, int hpValue) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseGiftSenders(String json) {
		return parse(json);
	}

	/** The gift shop: "gifts" and "vip" as Gift, "props" as GoodsInfo, "money" as text. */
	public static HashMap<Object, Object> parseGiftsAndProps(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			for (String key : new String[] {"gifts", "vip", "props"}) {
				JSONArray array = data.optJSONArray(key);
				if (array == null)
					continue;
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					String item = array.optJSONObject(i) == null ? null : array.optJSONObject(i).toString();
					list.add(key.equals("props") ? GoodsInfo.fromJson(item) : Gift.parse(item));
				}
				map.put(key, list);
			}
			if (data.has("money"))
				map.put("money", data.optString("money"));
		}
		return map;
	}

	public static HashMap<Object, Object> parseHistoryMessages(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseHobbies(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseImageUrls(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseItems(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseJoinInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMedals(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMediaMessages(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMemberList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMemberList2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMembers(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMembers2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMoneyAndProps(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMsgGroups(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseNearbyUsers(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePhotoResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePointSongs(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePoster(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePostersAndWalls(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseProfileValue(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePropAndPersons(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePropDetail(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePropList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePushInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseQqPaymentResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseRawData(String json) {
		return parse(json);
	}

	/** Also the amounts under "recharge_list" as RechargeInfos. */
	public static HashMap<Object, Object> parseRechargeList(String json, int type) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			ArrayList<RechargeInfo> list = new ArrayList<RechargeInfo>();
			JSONArray array = data.optJSONArray("recharge_list");
			for (int i = 0; array != null && i < array.length(); i++)
				list.add(RechargeInfo.fromJson(array.optJSONObject(i).toString()));
			map.put("recharge_list", list);
		}
		return map;
	}

	public static HashMap<Object, Object> parseRechargeOrder(String json) {
		return parse(json);
	}

	/** Also the pay channels under "products" as Products, and the conversions as JSON arrays. */
	public static HashMap<Object, Object> parseRechargeProducts(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			ArrayList<Product> products = new ArrayList<Product>();
			JSONArray array = data.optJSONArray("products");
			for (int i = 0; array != null && i < array.length(); i++)
				products.add(Product.parseFull(array.optJSONObject(i).toString()));
			map.put("products", products);
			map.put("convert", data.optJSONArray("convert"));
			map.put("goldingot_convert", data.optJSONArray("goldingot_convert"));
		}
		return map;
	}

	public static HashMap<Object, Object> parseRecommendIds(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseRecords(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseRedPacket(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseRetMessage(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseRoomInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseRoomVisitors(String json) {
		return parse(json);
	}

	/** Also the rooms under listKey, as RoomItems. */
	public static HashMap<Object, Object> parseRoomsResult(String json, String listKey) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null)
			map.put(listKey, RoomItem.parseRoomList(data, listKey, null));
		return map;
	}

	public static HashMap<Object, Object> parseRoomsWithPoster(String json, String listKey) {
		return parseRoomsResult(json, listKey);
	}

	public static HashMap<Object, Object> parseShareData(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSharePersons(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseShowStats(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSignInRewards(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSmsMediaResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSongList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseStatusCode(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseStatusDetail(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseStatusOnly(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseStatusOnly2(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseStatusResult(String json, Context context) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSuccessResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSyncStatus(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSystemConfig(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSystemInfos(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSystemItems(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseTaskList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseThemeResponse(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseThemeResponse(String json, String listKey) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseTransferResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseTrends(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseTurnPosters(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseUploadResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseUserLevels(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseUserProfile(String json) {
		return parse(json);
	}

	/** Also the data as the profile's UserPageInfo under "user", and its "vip_status". */
	public static HashMap<Object, Object> parseUserProfile2(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			map.put("user", UserPageInfo.parse(data.toString(), null));
			map.put("vip_status", data.optInt("vip_status"));
		}
		return map;
	}

	public static HashMap<Object, Object> parseVideoUrl(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseVipInfo(String json) {
		return parse(json);
	}

	/** A user's true-love groups: "allGroup" holds the data's groups as FollowUser items. */
	public static HashMap<Object, Object> parseAllGroups(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null)
			map.put("allGroup", FollowUser.parseList(data.optJSONArray("allGroup"), null));
		return map;
	}

	public static HashMap<Object, Object> parseGroupInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseFansStats(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parsePayResult(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseVipStatus(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseVoters(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseWealthUsers(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseWxPayResult(String json) {
		return parse(json);
	}
}
