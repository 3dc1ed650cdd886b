/*
 * Every public method takes the raw answer text and starts from parse, which fills the map with
 * connect, status, message and a generic copy of the data. data parses the text again to give the
 * typed parsers the data object, and their entries often replace parse's generic copy under the
 * same key. Many methods are plain aliases of parse. Apart from parseLoginInfo, parseSystemConfig
 * and parseAuctionInfo, the typed parsers add their entries whenever data exists, whatever the
 * status. parseLoginInfo and the four-argument parseSystemConfig also write preferences, the
 * FoxMessageDao store and counters, and post handler messages.
 */
package com.alsania.net;

import android.content.Context;
import android.os.Handler;

import com.alsania.domain.ActivityRecord;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.Friendship;
import com.alsania.domain.Gift;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.Product;
import com.alsania.domain.RankData;
import com.alsania.domain.PhotoComment;
import com.alsania.domain.RechargeInfo;
import com.alsania.domain.RoomMember;
import com.alsania.domain.ScoreInfo;
import com.alsania.domain.ShowInfo;
import com.alsania.domain.TrendItem;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.UserProfile;
import com.alsania.domain.BlockedUser;
import com.alsania.domain.VipInfo;
import com.alsania.domain.VipOwnItem;
import com.alsania.show.bean.ArmyContributionItem;
import com.alsania.show.bean.ArmyInfo;
import com.alsania.show.bean.ArmyRankItem;
import com.alsania.show.bean.FollowUser;
import com.alsania.show.bean.FriendItem;
import com.alsania.show.bean.OccupyRankItem;
import com.alsania.show.bean.GiftItem;
import com.alsania.show.bean.RankUser;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.audio.AudioTrack;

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
	/**
	 * Public and not final, so assigning it changes the key for every later call to parse and
	 * data.
	 */
	public static String statusKey = "status";
	public static String dataKey = "data";

	/** The answer's status and data; an answer that can't be read gives status -1. */
	public static HashMap<Object, Object> parse(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		// A null text or the literal "fail" means no answer arrived: connect is 1, status is -1,
		// and no message key is written.
		if (json == null || json.equals("fail")) {
			map.put("connect", 1);
			map.put(NetConfig.StatusCodeKey, -1);
			return map;
		}
		// From here on the server counts as having answered (connect 0), even if the text turns
		// out not to be JSON.
		map.put("connect", 0);
		try {
			JSONObject root = new JSONObject(json);
			JSONObject status = root.optJSONObject(statusKey);
			// A status object without "statuscode" also gives -1, so callers that test for 0 treat
			// the answer as a failure.
			map.put(NetConfig.StatusCodeKey, status == null ? -1 : status.optInt("statuscode", -1));
			// Set to "" rather than left out when status is missing; only the non-JSON case in the
			// catch leaves the map without a message.
			map.put(NetConfig.MessageKey, status == null ? "" : status.optString("message"));
			Object data = root.opt(dataKey);
			// Each data key lands at the top level next to connect and the status. For example,
			// data {"uid":5,"tags":["a"]} puts uid mapped to 5 and tags mapped to an ArrayList
			// holding "a".
			if (data instanceof JSONObject) {
				JSONObject object = (JSONObject) data;
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, toJava(object.get(key)));
				}
			} else if (data instanceof JSONArray) {
				// A top-level array has no key of its own, so it goes under "list"; data that is a
				// string or a number is not copied.
				map.put("list", toJava(data));
			}
		} catch (JSONException e) {
			// Mostly reached when the text is not a JSON object; the map then holds connect 0 and
			// status -1 and nothing else.
			map.put(NetConfig.StatusCodeKey, -1);
		}
		return map;
	}

	/** JSON objects as maps, arrays as lists, null as null; other values as they are. */
	private static Object toJava(Object value) throws JSONException {
		// Recursive, so nesting is converted all the way down: {"a":[1,{"b":null}]} becomes a map
		// whose "a" is a list holding 1 and a map with "b" mapped to null.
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
		// JSONObject.NULL is the library's marker for a JSON null; turning it into Java null lets
		// readers test it with == null. Numbers keep whatever Number type the library produced.
		return value == JSONObject.NULL ? null : value;
	}

	/**
	 * Returns null when the text is null or not JSON, when "data" is missing, or when "data" is an
	 * array; the typed parsers rely on this null to skip their own entries.
	 */
	private static JSONObject data(String json) {
		try {
			return new JSONObject(json).optJSONObject(dataKey);
		} catch (Exception e) {
			return null;
		}
	}

	/** Fills the map with the answer's status and entries; returns the data object itself. */
	public static JSONObject parseDataObject(HashMap<Object, Object> map, String json) {
		// putAll adds to what the caller's map already holds and overwrites equal keys; the
		// returned object is the same data that was flattened into the map.
		map.putAll(parse(json));
		return data(json);
	}

	/**
	 * A login answer: on success the user under "loginresult", and its "open_id" and
	 * "refresh_token". The data names the user as uid, username, nickname, avatar, gender,
	 * sessionid, access_token, expires_in, refresh_expires_in, session_key, skey, skey_version,
	 * xmpp_server, xmpp_port, server_host, server_port, poll_interval, poll_count, usertype,
	 * level, role, mobile, credit, vip_type, privilege_arg, refresh_interval, autoplay_flag,
	 * register_time, register_hours, supervision_state and the public chat's rule (chat_min_grade,
	 * chat_interval in milliseconds, chat_interval_alert, chat_max_length, chat_max_length_alert,
	 * chat_repeat_alert); search_switch and other_switch are saved with the context.
	 */
	public static HashMap<Object, Object> parseLoginInfo(String json, Context context) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// The user is built only on status 0, so a failed login has no "loginresult" key.
		if (data != null && Integer.valueOf(0).equals(map.get(NetConfig.StatusCodeKey))) {
			map.put("loginresult", toUser(data));
			// With a null context the switches are not saved, but the user is still returned.
			if (context != null) {
				// the rows of the find tab and the other feature switches come with the login
				com.alsania.utils.PreferenceUtils.saveSearchSwitch(context, data.optString("search_switch"));
				com.alsania.utils.PreferenceUtils.saveLehaiOtherSwitch(context, data.optString("other_switch"));
			}
		}
		return map;
	}

	/**
	 * Same answer shape as a normal login, so the same parsing and saved switches apply.
	 */
	public static HashMap<Object, Object> parseRapidLoginResult(String json, Context context) {
		return parseLoginInfo(json, context);
	}

	/** A user's dance partners (getDancerPartners): "persons" as UserCard. */
	public static HashMap<Object, Object> parseUserInfo(String json) {
		HashMap<Object, Object> map = parse(json);
		// The typed list replaces the generic list of maps that parse put under the same "persons"
		// key.
		putList(map, "persons", data(json), "persons", com.alsania.domain.UserCard::parse);
		return map;
	}

	/**
	 * Builds a fresh UserInfo from a login data object. optInt and optLong give 0, and optString
	 * with null gives null, for absent keys, so a missing field never throws and never keeps an
	 * earlier value.
	 */
	static UserInfo toUser(JSONObject d) {
		UserInfo u = new UserInfo();
		u.setUserId(d.optInt("uid"));
		u.setUserName(d.optString("username", null));
		u.setNickname(d.optString("nickname", null));
		u.setAvatar(d.optString("avatar", null));
		u.setGender(d.optInt("gender"));
		u.setSessionId(d.optString("sessionid", null));
		u.setAccessToken(d.optString("access_token", null));
		// token receives the same access_token text as accessToken.
		u.setToken(d.optString("access_token", null));
		u.setOpenId(d.optString("open_id", null));
		u.setExpiresIn(d.optInt("expires_in"));
		u.setRefreshExpiresIn(d.optLong("refresh_expires_in"));
		u.setSessionKey(d.optString("session_key", null));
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
		u.setContributionPeriods(d.optString("contribution_periods", null));
		u.setCredit(d.optInt("credit"));
		u.setVipType(d.optInt("vip_type"));
		u.setPrivilegeArg(d.optInt("privilege_arg"));
		u.setRefreshInterval(d.optInt("refresh_interval"));
		u.setAutoPlayFlag(d.optInt("autoplay_flag"));
		u.setRegisterTime(d.optString("register_time", null));
		u.setRegisterHours(d.optLong("register_hours"));
		u.setSupervisionState(d.optInt("supervision_state"));
		// The six chat_ keys arrive flat in the data and are grouped here into one setChatRule
		// call.
		u.setChatRule(d.optInt("chat_min_grade"), d.optInt("chat_interval"), d.optString("chat_interval_alert", null),
				d.optInt("chat_max_length"), d.optString("chat_max_length_alert", null), d.optString("chat_repeat_alert", null));
		// The full data text is kept, so keys not copied above, such as search_switch, can still
		// be read through getLoginInfo.
		u.setLoginInfo(d.toString());
		return u;
	}

	/**
	 * The notice poll's answer (serv_getnotif.php): each part kept where its readers look, and the
	 * service's messages posted to the handler. "dateline" for the next poll; the privileges'
	 * limits "vipinfo" (type, num; -1 no limit) and their uses "vipnuminfo" (buid, type, num); the
	 * privilege texts and VIP icons "replys" (PackageItem) of version "sysreply_version";
	 * "foxmessages" (foxid, foximage, actions) for the 福利天使 (message 2); "pushes" (pushid,
	 * actions) as push dialogs (message 3); "notice", a text notice (message 1); the unread counts
	 * "system_num", "notice_num" and "event_num"; "reward" 1 when the daily reward waits (message
	 * 4); on the first poll of the day (first) the push statistics (message 7).
	 */
	public static HashMap<Object, Object> parseSystemConfig(String json, Context context, Handler handler, boolean first) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// Nothing is stored or posted unless the poll succeeded, but the caller still gets the
		// status.
		if (data == null || !Integer.valueOf(0).equals(map.get(NetConfig.StatusCodeKey)))
			return map;
		if (data.has("dateline"))
			com.alsania.utils.UserLoginPrefs.getInstance().setDateline(data.optLong("dateline"));
		com.alsania.provider.FoxMessageDao dao = com.alsania.provider.FoxMessageDao.getInstance();
		// Needs a saved user, because the id is read from it directly; that id is attached to
		// every use record built below.
		int uid = com.alsania.utils.PreferenceUtils.loadUser(context).getUserId();
		JSONArray vipInfos = data.optJSONArray("vipinfo");
		if (vipInfos != null) {
			ArrayList<com.alsania.domain.PermissionEntry> limits = new ArrayList<>();
			for (int i = 0; i < vipInfos.length(); i++) {
				JSONObject o = vipInfos.optJSONObject(i);
				limits.add(new com.alsania.domain.PermissionEntry(o.optString("type"), o.optInt("num")));
			}
			dao.saveVipInfos(limits);
		}
		JSONArray numInfos = data.optJSONArray("vipnuminfo");
		if (numInfos != null) {
			ArrayList<com.alsania.domain.LeftPermissionEntry> uses = new ArrayList<>();
			for (int i = 0; i < numInfos.length(); i++) {
				JSONObject o = numInfos.optJSONObject(i);
				uses.add(new com.alsania.domain.LeftPermissionEntry(uid + "", o.optString("buid"), o.optString("type"), o.optInt("num"), "0"));
			}
			// The old use records are cleared just before the new ones are saved, so the store
			// holds only this poll's list; an absent "vipnuminfo" leaves the old records as they
			// were.
			dao.clearVipLimitInfo();
			dao.saveVipNumInfos(uses);
		}
		JSONArray replys = data.optJSONArray("replys");
		if (replys != null) {
			ArrayList<com.alsania.domain.PackageItem> texts = new ArrayList<>();
			for (int i = 0; i < replys.length(); i++)
				texts.add(com.alsania.domain.PackageItem.fromJson(replys.optJSONObject(i)));
			dao.saveQuickReplays(texts);
			// The version is saved only together with the texts, so it always matches the list
			// just stored.
			com.alsania.utils.UserLoginPrefs.getInstance().setSysreplyVersion(data.optInt("sysreply_version"));
		}
		JSONArray foxes = data.optJSONArray("foxmessages");
		if (foxes != null && foxes.length() > 0) {
			for (int i = 0; i < foxes.length(); i++) {
				JSONObject o = foxes.optJSONObject(i);
				com.alsania.domain.ActionGroup fox = new com.alsania.domain.ActionGroup();
				fox.setTitle(o.optString("foxid"));
				fox.setDescription(o.optString("foximage"));
				fox.setActions(toActions(o));
				dao.saveFoxMessage(uid, fox, 50);
			}
			// A single message 2 goes out after all fox messages are saved, not one per message,
			// and none when the array is empty.
			handler.sendEmptyMessage(2);
		}
		JSONArray pushes = data.optJSONArray("pushes");
		for (int i = 0; pushes != null && i < pushes.length(); i++) {
			com.alsania.domain.ItemGroup push = new com.alsania.domain.ItemGroup();
			push.setName(pushes.optJSONObject(i).optString("pushid"));
			push.setItems(toActions(pushes.optJSONObject(i)));
			// Unlike fox messages, each push is posted as its own message 3 carrying its
			// ItemGroup, and nothing is stored.
			handler.obtainMessage(3, push).sendToTarget();
		}
		// Within one poll the handler messages are posted in the order 2, 3, 1, 4, 7.
		com.alsania.domain.UnreadCounter counter = com.alsania.domain.UnreadCounter.getInstance();
		// Each count is replaced only when its key is present, so a poll that leaves one out keeps
		// the previous count, while a sent 0 sets it to 0.
		if (data.has("system_num"))
			counter.setSystemCount(data.optInt("system_num"));
		if (data.has("notice_num"))
			counter.setNoticeCount(data.optInt("notice_num"));
		if (data.has("event_num"))
			counter.setEventCount(data.optInt("event_num"));
		// optString gives "" when "notice" is absent, so message 1 goes out only for a non-empty
		// text.
		if (!data.optString("notice").isEmpty())
			handler.obtainMessage(1, data.optString("notice")).sendToTarget();
		if (data.optInt("reward") == 1)
			handler.sendEmptyMessage(4);
		// first comes from the caller, not from the answer, so message 7 follows every successful
		// poll that the caller marks as first.
		if (first)
			handler.sendEmptyMessage(7);
		return map;
	}

	/** The "actions" of a fox message or a push, as ActionNotices. */
	private static java.util.List<com.alsania.domain.ActionNotice> toActions(JSONObject o) {
		java.util.List<com.alsania.domain.ActionNotice> actions = new ArrayList<>();
		JSONArray array = o.optJSONArray("actions");
		for (int i = 0; array != null && i < array.length(); i++)
			actions.add(com.alsania.domain.ActionNotice.fromJson(array.optJSONObject(i).toString()));
		return actions;
	}

	/** Also the action asked for, under "action", which the room's callers read back. */
	public static HashMap<Object, Object> parseActionResult(String json, int action) {
		HashMap<Object, Object> map = parse(json);
		// Added after parse, so it overwrites any "action" key copied from the data.
		map.put("action", action);
		return map;
	}

	public static HashMap<Object, Object> parseActivity(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseActivityComments(String json) {
		return parse(json);
	}

	/** The activities' page: "posters" as Activity2. */
	public static HashMap<Object, Object> parseActivityList(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "posters", data(json), "posters", com.alsania.domain.Activity2::parse);
		return map;
	}

	public static HashMap<Object, Object> parseActivityUserInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseAdminList(String json) {
		return parse(json);
	}

	/** Puts under mapKey the data's array dataKey, each object's JSON text read by parse; nothing when the data has no such array. */
	private static <T> void putList(HashMap<Object, Object> map, String mapKey, JSONObject data, String dataKey,
			java.util.function.Function<String, T> parse) {
		// With no data, or no array under dataKey, the map is left alone: when mapKey equals
		// dataKey, parse's generic list stays in place, and otherwise the caller finds no typed
		// entry at all.
		JSONArray array = data == null ? null : data.optJSONArray(dataKey);
		if (array == null)
			return;
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++)
			list.add(parse.apply(array.optJSONObject(i).toString()));
		map.put(mapKey, list);
	}

	/** An album's page: "album" as AlbumPhoto. */
	public static HashMap<Object, Object> parseAlbumAndMedia(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONArray array = data == null ? null : data.optJSONArray("album");
		if (array != null) {
			ArrayList<AlbumPhoto> album = new ArrayList<AlbumPhoto>();
			for (int i = 0; i < array.length(); i++) {
				AlbumPhoto photo = AlbumPhoto.fromJson(array.optJSONObject(i).toString());
				// Unlike putList, photos that AlbumPhoto.fromJson returns as null are dropped, so
				// the list can be shorter than the array.
				if (photo != null)
					album.add(photo);
			}
			map.put("album", album);
		}
		return map;
	}

	public static HashMap<Object, Object> parseAlbumCategories(String json) {
		return parse(json);
	}

	/** The anchors an army guards: "anchorMemberList" as OccupyRankItem, from "occupyRankList". */
	public static HashMap<Object, Object> parseAnchorMembers(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null)
			map.put("anchorMemberList", OccupyRankItem.parseRankList(data, new HashMap<String, String>()));
		return map;
	}

	public static HashMap<Object, Object> parseAppVersion(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseApplicants(String json) {
		return parse(json);
	}

	/** What the members gave: "armyContribution" as ArmyContributionItem, from "rankDataList". */
	public static HashMap<Object, Object> parseArmyContribution(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			try {
				map.put("armyContribution", ArmyContributionItem.parseRankUsers(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** The top givers of an army: "armyContribution" as ArmyRankItem, from "rankDataList". */
	public static HashMap<Object, Object> parseArmyContributionTop(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// Checked first so that the list is built only when the answer has the array. The key is
		// the same as in parseArmyContribution but the items are ArrayRankItem's kind,
		// ArmyRankItem, so a reader must know which parser filled it.
		if (data != null && data.has("rankDataList")) {
			try {
				map.put("armyContribution", ArmyRankItem.parseRankList(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static HashMap<Object, Object> parseArmyInfo(String json) {
		return parse(json);
	}

	/** The armies' board: "armylist" as ArmyInfo, from the data's "rankList". */
	public static HashMap<Object, Object> parseArmyList(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			try {
				map.put("armylist", ArmyInfo.parseRankItems(data, new HashMap<String, String>()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** The friends' news: each row of "users" as a PhotoItem. */
	public static HashMap<Object, Object> parseAttentionList(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			ArrayList<com.alsania.domain.PhotoItem> items = new ArrayList<>();
			JSONArray users = data.optJSONArray("users");
			// With data but no "users" this gives an empty list, while a null data leaves "users"
			// absent; readers see the two cases differently.
			for (int i = 0; users != null && i < users.length(); i++) {
				items.add(com.alsania.domain.PhotoItem.fromJson(users.optJSONObject(i).toString()));
			}
			map.put("users", items);
		}
		return map;
	}

	public static HashMap<Object, Object> parsePrivateCallState(String json) {
		return parse(json);
	}

	/**
	 * An auction: "cost" (the price now) and "auctor" (its bidder) as Integer, "duration" (seconds
	 * left) as Long, "rate" (the raises offered) as String[].
	 */
	public static HashMap<Object, Object> parseAuctionInfo(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null && Integer.valueOf(0).equals(map.get(NetConfig.StatusCodeKey))) {
			map.put("cost", data.optInt("cost"));
			map.put("auctor", data.optInt("auctor"));
			// Stored as a Long while cost and auctor are Integers, so readers must cast each to
			// its own type.
			map.put("duration", data.optLong("duration"));
			JSONArray rates = data.optJSONArray("rate");
			// Sized by the array, and 0 when "rate" is missing, so "rate" is always a String[],
			// possibly empty; for example [10,50,100] gives "10", "50" and "100" through
			// optString. It replaces parse's generic list.
			String[] rate = new String[rates == null ? 0 : rates.length()];
			for (int i = 0; i < rate.length; i++)
				rate[i] = rates.optString(i);
			map.put("rate", rate);
		}
		return map;
	}

	/** The glory list: "auctionlist" as AuctionRecord. */
	public static HashMap<Object, Object> parseAuctions(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "auctionlist", data(json), "auctionlist", com.alsania.domain.AuctionRecord::parse);
		return map;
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

	/** The blacklist's page: "blockusers" as BlockedUser. */
	public static HashMap<Object, Object> parseBlockUsers(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "blockusers", data(json), "blockusers", BlockedUser::parse);
		return map;
	}

	public static HashMap<Object, Object> parseCloseToList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseCloseness(String json) {
		return parse(json);
	}

	/** The comments on one's photos (PhotoComment), as comments. */
	public static HashMap<Object, Object> parseCommentList(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "comments", data(json), "comments", PhotoComment::parse);
		return map;
	}

	/** An activity's discussion: "comment" as ActivityRecord. */
	public static HashMap<Object, Object> parseComments(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONArray array = data == null ? null : data.optJSONArray("comment");
		if (array != null) {
			ArrayList<ActivityRecord> comments = new ArrayList<ActivityRecord>();
			for (int i = 0; i < array.length(); i++) {
				// Non-object elements and records that fromJson rejects are skipped rather than
				// added as null.
				ActivityRecord record = array.optJSONObject(i) == null ? null : ActivityRecord.fromJson(array.optJSONObject(i).toString());
				if (record != null)
					comments.add(record);
			}
			map.put("comment", comments);
		}
		return map;
	}

	/** Also the data object itself under "data", which the callers read (the pretty-number badge, the card's wealth). */
	public static HashMap<Object, Object> parseDataResult(String json) {
		// Gives the same result as parseRawData.
		return parseRawData(json);
	}

	public static HashMap<Object, Object> parseDeductResult(String json) {
		return parse(json);
	}

	/** The pretty numbers: the data's list as AdminProp under "data". */
	public static HashMap<Object, Object> parseEntities(String json) {
		HashMap<Object, Object> map = parse(json);
		try {
			// Here "data" is an array, which data() would turn into null, so the text is read
			// again directly.
			JSONArray array = json == null ? null : new JSONObject(json).optJSONArray(dataKey);
			if (array != null) {
				ArrayList<com.alsania.domain.AdminProp> props = new ArrayList<com.alsania.domain.AdminProp>();
				for (int i = 0; i < array.length(); i++)
					props.add(new com.alsania.domain.AdminProp().fromJson(array.optJSONObject(i)));
				// parse has already put the same array under "list" as plain maps; this adds the
				// typed AdminProp list under "data".
				map.put("data", props);
			}
		} catch (JSONException e) {
			// not an answer: the status says so
		}
		return map;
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

	/** A page of users (fans, follows, search results): "friends" as ShowInfo, from the data's "members". */
	public static HashMap<Object, Object> parseFriends(String json) {
		HashMap<Object, Object> map = parse(json);
		// Reads the data's "members" but stores the list under "friends", so parse's generic
		// "members" list of maps also stays in the result.
		putList(map, "friends", data(json), "members", ShowInfo::fromJson);
		return map;
	}

	public static HashMap<Object, Object> parseGameInfo(String json) {
		return parse(json);
	}

	/** The chat's gift panel: "gift_list" as ShopGifts by tab name (the backpack is "背包"), and "money". */
	public static HashMap<Object, Object> parseGiftDetail(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONObject tabs = data == null ? null : data.optJSONObject("gift_list");
		if (tabs != null) {
			// LinkedHashMap keeps the tabs in the order the JSON object's key iterator yields
			// them.
			java.util.LinkedHashMap<String, ArrayList<com.alsania.show.bean.ShopGift>> list = new java.util.LinkedHashMap<>();
			for (Iterator<String> keys = tabs.keys(); keys.hasNext();) {
				String key = keys.next();
				// Each tab's array is wrapped under "gifts" so that parseGifts receives an object
				// holding it; for example {"A":[g1,g2]} gives a call with {"gifts":[g1,g2]}.
				JSONObject tab = new JSONObject();
				try {
					tab.put("gifts", tabs.optJSONArray(key));
				} catch (JSONException e) {
					// A tab that can't be wrapped is skipped, not added empty.
					continue;
				}
				list.put(key, com.alsania.show.bean.ShopGift.parseGifts(null, tab));
			}
			map.put("gift_list", list);
		}
		return map;
	}

	/** The gifts a room's anchor received: type 1 by gift under "giftpack" (from "gifts"), else each gift given under "giftnotice" (from "users"). */
	public static HashMap<Object, Object> parseGiftList(String json, int type) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			// type picks both the key and the item parser: 1 gives "giftpack" through
			// GiftItem.parseGifts, and any other value gives "giftnotice" through
			// RankUser.parseUsers.
			map.put(type == 1 ? "giftpack" : "giftnotice", type == 1 ? GiftItem.parseGifts(data) : RankUser.parseUsers(data));
		}
		return map;
	}

	/** The gifts a user received, by gift: "gifts" as Gift. */
	public static HashMap<Object, Object> parseUserGifts(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "gifts", data(json), "gifts", Gift::parse);
		return map;
	}

	/** A gift sent in a private chat: also what is left in the backpack, "packagegifts", as ShopGifts (none when the answer has no such list). */
	public static HashMap<Object, Object> parseGiftLottery(String json, int giftCount, int hpValue) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONArray gifts = data == null ? null : data.optJSONArray("packagegifts");
		if (gifts != null) {
			JSONObject tab = new JSONObject();
			try {
				tab.put("gifts", gifts);
			} catch (JSONException e) {
				return map;
			}
			// Uses the same wrapping as parseGiftDetail and replaces parse's generic list under
			// "packagegifts".
			map.put("packagegifts", com.alsania.show.bean.ShopGift.parseGifts(null, tab));
		}
		return map;
	}

	/** Who gave a user gifts, by worth: "giftpersons" as PrivateMessage. */
	public static HashMap<Object, Object> parseGiftSenders(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "giftpersons", data(json), "giftpersons", com.alsania.domain.PrivateMessage::parse);
		return map;
	}

	/** The gift shop: "gifts" and "vip" as Gift, "props" as GoodsInfo, "money" as text. */
	public static HashMap<Object, Object> parseGiftsAndProps(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			// One loop serves all three arrays: only "props" items go to GoodsInfo and the others
			// to Gift.parse, and a non-object element passes null text to its parser.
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
			// Copied as text even when the server sends a number, so 12.5 becomes "12.5",
			// replacing the number that parse stored.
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

	/** A ranking board's page: "items" as RankData (each with its sub-ranked users). */
	public static HashMap<Object, Object> parseItems(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONArray array = data == null ? null : data.optJSONArray("items");
		if (array != null) {
			ArrayList<RankData> items = new ArrayList<RankData>();
			for (int i = 0; i < array.length(); i++) {
				// Each item gets its own new extras map, and null results are dropped.
				RankData item = RankData.fromJson(array.optJSONObject(i), new HashMap<String, String>());
				if (item != null)
					items.add(item);
			}
			map.put("items", items);
		}
		return map;
	}

	public static HashMap<Object, Object> parseJoinInfo(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseMedals(String json) {
		return parse(json);
	}

	/** A photo's comments: "messages" as Friendship. */
	public static HashMap<Object, Object> parseMediaMessages(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "messages", data(json), "messages", Friendship::parse);
		return map;
	}

	public static HashMap<Object, Object> parseMemberList(String json) {
		return parse(json);
	}

	/** A fan group's members: "allMember" as FriendItem. */
	public static HashMap<Object, Object> parseFansGroupMembers(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// Stored only when the array exists, and it then replaces parse's generic list under
		// "allMember".
		if (data != null && data.optJSONArray("allMember") != null)
			map.put("allMember", FriendItem.listFromJson(data.optJSONArray("allMember")));
		return map;
	}

	/** Push management's page: "members" as UserProfile, and the user's "push_switch". */
	public static HashMap<Object, Object> parseMembers(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// Each member goes through toPushMember, which stores its values in UserProfile fields
		// under other names.
		putList(map, "members", data, "members", ResponseParser::toPushMember);
		if (data != null)
			map.put("push_switch", data.optInt("push_switch"));
		return map;
	}

	/** A followed user as MessageManageAdapter reads one: city the avatar, country the level image, age the gender, avatar the intro, rank the push flag. */
	private static UserProfile toPushMember(String json) {
		// A text that is not JSON still returns an empty UserProfile, never null, because the
		// catch only prints.
		UserProfile u = new UserProfile();
		try {
			JSONObject o = new JSONObject(json);
			u.setUserId(o.optInt("uid"));
			u.setName(o.optString("nickname"));
			// Values are stored by the mapping named above, not by field name: the avatar address
			// goes into city, and further down the intro goes into avatar.
			u.setCity(o.optString("avatar"));
			u.setCountry(o.optString("level_url"));
			u.setAge(o.optInt("gender"));
			u.setAvatar(o.optString("intro"));
			u.setRank(o.optInt("push"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return u;
	}

	public static HashMap<Object, Object> parseFamilyMembers(String json) {
		return parse(json);
	}

	/** The balance, the prop in use ("current_pid") and one's props as GoodsInfo under "props". */
	public static HashMap<Object, Object> parseMoneyAndProps(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "props", data(json), "props", GoodsInfo::fromJson);
		return map;
	}

	/** The message box's entries (praises, discussions, friends' news) as rows of the chat list: showselfMsg. */
	public static HashMap<Object, Object> parseMsgGroups(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONArray array = data == null ? null : data.optJSONArray("showselfMsg");
		if (array != null) {
			ArrayList<RoomMember> entries = new ArrayList<RoomMember>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// The same uid fills three of the constructor's arguments and "num" goes in
				// through setAge; the remaining arguments are fixed numbers.
				int id = o.optInt("uid");
				RoomMember entry = new RoomMember(id, id, o.optString("message"), 1, 3, o.optLong("dateline"), 0,
						o.optString("avatar"), 0, o.optString("nickname"), 0, id);
				entry.setAge(o.optInt("num"));
				entries.add(entry);
			}
			map.put("showselfMsg", entries);
		}
		return map;
	}

	public static HashMap<Object, Object> parseNearbyUsers(String json) {
		return parse(json);
	}

	/** An upload: also the uploaded item, as the photo ("photo", AlbumPhoto) and the media ("MediaInfo", FeedItem) its callers read. */
	public static HashMap<Object, Object> parsePhotoResult(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			// The same data text is parsed twice, into two types under two keys.
			map.put("photo", AlbumPhoto.fromJson(data.toString()));
			map.put("MediaInfo", com.alsania.domain.FeedItem.fromJson(data.toString()));
		}
		return map;
	}

	public static HashMap<Object, Object> parsePointSongs(String json) {
		return parse(json);
	}

	/** Also the "poster" array as the JSONArray its caller reads. */
	public static HashMap<Object, Object> parsePoster(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null)
			map.put("poster", data.optJSONArray("poster"));
		return map;
	}

	public static HashMap<Object, Object> parsePostersAndWalls(String json) {
		return parse(json);
	}

	/** A user's score summary: the data as ScoreInfo under "profilevalue". */
	public static HashMap<Object, Object> parseProfileValue(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null)
			map.put("profilevalue", ScoreInfo.fromJson(data.toString()));
		return map;
	}

	/** A prop's page: "prop" as GoodsInfo and its holders, "persons", as PropUser. */
	public static HashMap<Object, Object> parsePropAndPersons(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// The prop and the persons are handled independently, so either may be present without the
		// other.
		if (data != null && data.optJSONObject("prop") != null)
			map.put("prop", GoodsInfo.fromJson(data.optJSONObject("prop").toString()));
		JSONArray persons = data == null ? null : data.optJSONArray("persons");
		if (persons != null) {
			ArrayList<com.alsania.domain.PropUser> list = new ArrayList<>();
			for (int i = 0; i < persons.length(); i++)
				list.add(com.alsania.domain.PropUser.fromJson(persons.optJSONObject(i)));
			map.put("persons", list);
		}
		return map;
	}

	public static HashMap<Object, Object> parsePropDetail(String json) {
		return parse(json);
	}

	/** Also "prop_list": each category's name to its props (PropInfo's "props", or its "list" where the category has one). */
	public static HashMap<Object, Object> parsePropList(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		JSONArray array = data == null ? null : data.optJSONArray("prop_list");
		if (array != null) {
			java.util.LinkedHashMap<String, ArrayList<com.alsania.show.bean.PropInfo>> props = new java.util.LinkedHashMap<>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// A category with "list" goes through parseItems and any other through parseProps;
				// two categories with the same name keep only the later one.
				props.put(o.optString("name"), o.has("list") ? com.alsania.show.bean.PropInfo.parseItems(o) : com.alsania.show.bean.PropInfo.parseProps(o));
			}
			map.put("prop_list", props);
		}
		return map;
	}

	/** Also the whole data, as a map, under "allData". */
	public static HashMap<Object, Object> parsePushInfo(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			try {
				// Gathers under one key the same nested maps that parse has already spread across
				// the top level.
				map.put("allData", toJava(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static HashMap<Object, Object> parseQqPaymentResult(String json) {
		return parse(json);
	}

	/** Also the "data" object itself, as the JSONObject under "data". */
	public static HashMap<Object, Object> parseRawData(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null)
			map.put("data", data);
		return map;
	}

	/** Also the amounts under "recharge_list" as RechargeInfos. */
	public static HashMap<Object, Object> parseRechargeList(String json, int type) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			ArrayList<RechargeInfo> list = new ArrayList<RechargeInfo>();
			JSONArray array = data.optJSONArray("recharge_list");
			// With data but no array the entry is an empty list rather than absent.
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
			// The two conversion arrays stay JSONArrays, null when absent, while the products
			// become Product objects.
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
		// Gives the same result as parseRoomsResult.
		return parseRoomsResult(json, listKey);
	}

	public static HashMap<Object, Object> parseShareData(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseSharePersons(String json) {
		return parse(json);
	}

	/** A room's admins or guards (RoomManageDialog): "user" as ViewerInfo. */
	public static HashMap<Object, Object> parseShowStats(String json) {
		HashMap<Object, Object> map = parse(json);
		// data(json) is called twice here, parsing the text again each time.
		if (data(json) != null) {
			map.put("user", com.alsania.show.bean.ViewerInfo.parseUsers(data(json), "user"));
		}
		return map;
	}

	/** The daily reward: "day" (how many to pick), the cards "rewards" and what the others held, "extra_rewards", as IconItems. */
	public static HashMap<Object, Object> parseSignInRewards(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// Both arrays are handled alike and only when present; "day" stays as parse copied it.
		for (String key : new String[] {"rewards", "extra_rewards"}) {
			JSONArray array = data == null ? null : data.optJSONArray(key);
			if (array == null)
				continue;
			ArrayList<com.alsania.domain.IconItem> items = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
				items.add(toIconItem(array.optJSONObject(i)));
			map.put(key, items);
		}
		return map;
	}

	/** A reward as the reward dialog reads it: id, count, type (6 and 7 in days) and, as its name, its picture's address. */
	private static com.alsania.domain.IconItem toIconItem(JSONObject o) {
		com.alsania.domain.IconItem item = new com.alsania.domain.IconItem();
		item.id = o.optInt("id");
		item.count = o.optInt("count");
		item.type = o.optInt("type");
		item.name = o.optString("image");
		return item;
	}

	/** The uploaded picture or voice of a chat message, as smsMedia. */
	public static HashMap<Object, Object> parseSmsMediaResult(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject d = data(json);
		if (d != null) {
			map.put("smsMedia", AlbumPhoto.fromJson(d.toString()));
		}
		return map;
	}

	/** A song search or a song's files: the entities under songList, each an AudioTrack (title its id, album its name, and its singer), as SearchSongView reads them. */
	public static HashMap<Object, Object> parseSongList(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject d = data(json);
		JSONArray entities = d == null ? null : d.optJSONArray("entities");
		// The list is always put, empty when the data or "entities" is missing, so readers never
		// find "songList" absent.
		ArrayList<AudioTrack> songs = new ArrayList<AudioTrack>();
		for (int i = 0; entities != null && i < entities.length(); i++) {
			AudioTrack track = new AudioTrack();
			track.title = entities.optJSONObject(i).optString("id");
			track.album = entities.optJSONObject(i).optString("name");
			track.singer = entities.optJSONObject(i).optString("singer");
			songs.add(track);
		}
		map.put("songList", songs);
		return map;
	}

	/**
	 * This and the status, success and sync aliases around it return parse's map unchanged.
	 */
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

	/**
	 * The one-argument overload gives only the generic map, with none of the storing or handler
	 * messages of the four-argument version.
	 */
	public static HashMap<Object, Object> parseSystemConfig(String json) {
		return parse(json);
	}

	/** The system notices: "systems" as Notice. */
	public static HashMap<Object, Object> parseSystemInfos(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "systems", data(json), "systems", com.alsania.domain.Notice::parse);
		return map;
	}

	/** The honour notices: "systems" as FeedMessage. */
	public static HashMap<Object, Object> parseSystemItems(String json) {
		HashMap<Object, Object> map = parse(json);
		// Uses the same key "systems" as parseSystemInfos but holds FeedMessage items, so a reader
		// must know which parser ran.
		putList(map, "systems", data(json), "systems", com.alsania.domain.FeedMessage::fromJson);
		return map;
	}

	public static HashMap<Object, Object> parseTaskList(String json) {
		return parse(json);
	}

	public static HashMap<Object, Object> parseThemeResponse(String json) {
		return parse(json);
	}

	/** The hall's sections: "themelist" as ItemGroups (typeid, title, the rooms under listKey) and the "poster" array. */
	public static HashMap<Object, Object> parseThemeResponse(String json, String listKey) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			// A LinkedList keeps the sections in array order; each section's rooms come from its
			// own object under listKey, with a new extras map per section.
			java.util.LinkedList<com.alsania.show.bean.ItemGroup> groups = new java.util.LinkedList<>();
			JSONArray themes = data.optJSONArray("themelist");
			for (int i = 0; themes != null && i < themes.length(); i++) {
				JSONObject theme = themes.optJSONObject(i);
				com.alsania.show.bean.ItemGroup group = new com.alsania.show.bean.ItemGroup();
				group.typeId = theme.optInt("typeid");
				group.title = theme.optString("title");
				group.items = RoomItem.parseRoomList(theme, listKey, new HashMap<String, String>());
				groups.add(group);
			}
			map.put("themelist", groups);
			// Stored even when null, replacing parse's list copy with a JSONArray.
			map.put("poster", data.optJSONArray("poster"));
		}
		return map;
	}

	public static HashMap<Object, Object> parseTransferResult(String json) {
		return parse(json);
	}

	/** The dance-partner notices: "trends" as TrendItem. */
	public static HashMap<Object, Object> parseTrends(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "trends", data(json), "trends", TrendItem::parse);
		return map;
	}

	/** The room's turning posters: also "posters" as Activity2. */
	public static HashMap<Object, Object> parseTurnPosters(String json) {
		HashMap<Object, Object> map = parse(json);
		// Fills "posters" the same way as parseActivityList.
		putList(map, "posters", data(json), "posters", com.alsania.domain.Activity2::parse);
		return map;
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
	public static HashMap<Object, Object> parseUserPageInfo(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		if (data != null) {
			// UserPageInfo.parse receives the data text and a null second argument; vip_status is
			// 0 when absent.
			map.put("user", UserPageInfo.parse(data.toString(), null));
			map.put("vip_status", data.optInt("vip_status"));
		}
		return map;
	}

	public static HashMap<Object, Object> parseVideoUrl(String json) {
		return parse(json);
	}

	/** The VIP page: the levels for sale as VipInfo under "vips", one's own levels as VipOwnItem under "owns". */
	public static HashMap<Object, Object> parseVipInfo(String json) {
		HashMap<Object, Object> map = parse(json);
		JSONObject data = data(json);
		// "vips" goes through putList, while "owns" has a loop of its own because
		// VipOwnItem.fromJson takes a JSONObject rather than text.
		putList(map, "vips", data, "vips", VipInfo::parse);
		JSONArray owns = data == null ? null : data.optJSONArray("owns");
		if (owns != null) {
			ArrayList<VipOwnItem> list = new ArrayList<VipOwnItem>();
			for (int i = 0; i < owns.length(); i++)
				list.add(VipOwnItem.fromJson(owns.optJSONObject(i)));
			map.put("owns", list);
		}
		return map;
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

	/** An activity's voters: "voters" as PartnerInfo. */
	public static HashMap<Object, Object> parseVoters(String json) {
		HashMap<Object, Object> map = parse(json);
		putList(map, "voters", data(json), "voters", com.alsania.domain.PartnerInfo::parse);
		return map;
	}

	public static HashMap<Object, Object> parseWealthUsers(String json) {
		return parse(json);
	}

	/**
	 * Like the other payment results, this gives only the generic map.
	 */
	public static HashMap<Object, Object> parseWxPayResult(String json) {
		return parse(json);
	}
}
