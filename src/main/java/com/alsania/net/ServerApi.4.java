package com.alsania.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.NetworkUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端请求接口封装类
 */
public class ServerApi {


	/**
	 * Holds the shared instance used by getInstance(); the session check below clears currentUser
	 * on this object.
	 */
	private static ServerApi instance;
	/**
	 * 当前用户信息
	 */
	public UserInfo currentUser;

	/**
	 * 封装客户端公共参数
	 * @param jsonObject json数据
	 * @param isLon 经度
	 * @param isLat 维度
	 * @param isSession 会话数据
	 * @param context 加载的上下文
     */
	public void addCommonParams(JSONObject jsonObject,boolean isLon,boolean isLat,
			boolean isSession, Context context) {

			// If any lookup or put throws, the remaining fields are skipped, but the ones already
			// written stay in jsonObject and the request still goes out.
			try {
				AppInfo appInfo = PreferenceUtils.loadSystemInfo(context);
				if (isLon)
					jsonObject.put("longitude", AppPrefs.longitude);
				if (isLat)
					jsonObject.put("latitude", AppPrefs.latitude);
				// Login calls pass false here, because no session exists yet before the login
				// response arrives.
				if (isSession) {
					jsonObject.put("sessionid", PreferenceUtils.loadUser(context).getSessionId());
				}
				// These fields are always written regardless of the flags, so every request that
				// calls this carries the same device and version block.
				jsonObject.put("channelid", NetConfig.getChannelId(context));
				jsonObject.put("devicetoken", "");
				jsonObject.put("terminal", appInfo.getTerminal());
				jsonObject.put("sysver", appInfo.getSysVer());
				jsonObject.put("appver", appInfo.getAppVer());
				jsonObject.put("imei", appInfo.getImei());
				jsonObject.put("imsi", appInfo.getImsi());
				jsonObject.put("idfa", appInfo.getIdfa());
				jsonObject.put("android_appver", "7.6.4");
				jsonObject.put("android_yujia_appver", appInfo.getVersionName());
				jsonObject.put("mainVersion", appInfo.getVersionName());
				jsonObject.put("android_sc_appver", appInfo.getVersionName());
				jsonObject.put("macaddr","");
				jsonObject.put("rawmacaddr", appInfo.getRawMac());
				jsonObject.put("oaid", appInfo.getOaid());
				jsonObject.put("baidu_userid", appInfo.getBaiduUserId());
				jsonObject.put("baidu_channelid", appInfo.getBaiduChannelId());
				jsonObject.put("skeyver", appInfo.getSkeyVer());
				jsonObject.put("md5", PreferenceUtils.getMd5(context));
				jsonObject.put("gd", appInfo.getGd());
				jsonObject.put("nt", NetworkUtils.getNetworkType(context));
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	/**
	 * 拼接带skeyver参数的请求地址
	 * @param httpOrhttpsUrl
	 * @return
	 */
	public String buildUrlWithSkey(String httpOrhttpsUrl) {
		StringBuffer stringBuffer = new StringBuffer();
		// 加上基础路径
		stringBuffer.append(EnvConfig.getCurrentApiUrl());
		// 加上分隔符
		stringBuffer.append("/");
		// 加上路径
		if (httpOrhttpsUrl != null)
			stringBuffer.append(httpOrhttpsUrl);
		// 增加skey
		int skey = PreferenceUtils.loadSystemInfo(ShowSelfApp.getInstance().getApplicationContext()).getSkeyVer();
		// The check runs on the whole buffer, base URL included, so a '?' anywhere already present
		// makes skeyver join with '&' instead of starting a query.
		if (stringBuffer.toString().contains("?"))
			stringBuffer.append("&skeyver=" + skey+"&is_android=1");
		else
			stringBuffer.append("?skeyver=" + skey+"&is_android=1");
		// Logs the current API base, not the full URL that is returned.
		AppLog.logInfo("hostaddress：", EnvConfig.CurrentApiUrl);
		return stringBuffer.toString();
	}


	/**
	 * 拼接带参数的请求地址，渠道号加密
	 * @param httpOrhttpsUrl
	 * @param paramsHashMap
	 * @return
     */
	public String buildUrlWithParams2(String httpOrhttpsUrl, HashMap<Object, Object> paramsHashMap) {
		// Builds host + "/" + path + query. For path "v2/x" and params {a=1}, the result is
		// host/v2/x?a=1&ver=V&c=C&subver=V.
		StringBuffer stringBuffer = new StringBuffer();
		// 加上基础路径
		stringBuffer.append(EnvConfig.getServerHost());
		// 加上分隔符
		stringBuffer.append("/");
		// 加上路径
		if (httpOrhttpsUrl != null) {
			// The joiner '?' or '&' is added only when a path is given, so the params that follow
			// always start right after it.
			stringBuffer.append(httpOrhttpsUrl);
			// 加上连接符号
			if (stringBuffer.toString().contains("?"))
				stringBuffer.append("&");
			else
				stringBuffer.append("?");
		}
		// 遍历参数
		Iterator iterator = paramsHashMap.entrySet().iterator();
		// count tracks the entry being written, so only the last entry goes without a trailing
		// '&'. HashMap order is not fixed, so parameter order in the URL can vary.
		int count = 0;
		int paramsTotalCount = paramsHashMap.size();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (++count != paramsTotalCount) {
				stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
			} else {
				stringBuffer.append(entry.getKey() + "=" + entry.getValue());
			}
		}
		String ver = AppInfo.getInstance().getVersionName();
		String channel = "";
		// channel stays "" if encryption throws, so the request is still sent with an empty c
		// value.
		try {
			channel = DesCrypto.encrypt(NetConfig.getChannelId(ShowSelfApp.getInstance().getApplicationContext()), Utils.getCryptoKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no params, the joiner is already the last character, so ver starts without '&'.
		// Otherwise the last param lacks a trailing '&' and one is added here.
		if(paramsTotalCount > 0){
			stringBuffer.append("&ver=" + ver + "&c=" + channel + "&subver=" + ver);
		}else {
			stringBuffer.append("ver=" + ver + "&c=" + channel + "&subver=" + ver);
		}
		AppLog.logInfo("hostaddress：", EnvConfig.CurrentApiUrl);
		return stringBuffer.toString();
	}

	/**
	 * Fetches the game settings using the access token as a query parameter; null comes back when
	 * there is no response.
	 */
	public HashMap<Object, Object> getGameSettings() {
		HashMap<Object, Object> paramsHashMap = new HashMap<Object, Object>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		String requestUrl = buildUrlWithParams2("v2/games/redpacket/gamesettings", paramsHashMap);
		String responseString = HttpHelper.httpGet(requestUrl);
		AppLog.logInfo("getPropList resp", responseString);

		HashMap<Object, Object> resultMap = null;
		if (responseString != null) {
			resultMap = ResponseParser.parseRedPacket(responseString);
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

	/**
	 * 获取房间成员列表
	 * @param roomid
	 * @return
	 */
	public HashMap<Object, Object> getRoomMembers(int roomid) {
		HashMap<Object, Object> paramsHashMap = new HashMap<Object, Object>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		// The URL is built first with "%d" still in the path, then String.format fills in the room
		// id. This keeps the placeholder out of the parameter step.
		String urlTemplate = buildUrlWithParams2("v2/rooms/%d/members/users", paramsHashMap);
		String requestUrl = String.format(urlTemplate, roomid);
		String responseString = HttpHelper.httpGet(requestUrl);
		AppLog.logInfo("getRoomMember resp", responseString);

		HashMap<Object, Object> resultMap = null;
		if (responseString != null) {
			resultMap = ResponseParser.parseMemberList(responseString);
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}


	/**
	 * Posts {"isDefault": isDefault} as JSON to the fans group path for the given id. Returns null
	 * on no response or on an exception.
	 */
	public HashMap<Object, Object> setDefaultFansGroup(int id, int isDefault) {
		String requestUrl = buildUrl(String.format("v2/users/fansGroup/setDefault/%d", id));
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			jsonObject.put("isDefault", isDefault);
			String responseString = HttpHelper.postBody(requestUrl, jsonObject.toString(), "application/json", true);
			AppLog.logInfo("setDefaultTrueLoveGroup resp", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parseSuccessResult(responseString);
			}
			resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}


	/**
	 * 获取标签下的房间列表
	 * @param startindex
	 * @param recordnum
	 * @param labelId
     * @return
     */
	public HashMap<Object, Object> getThemeRooms(int startindex,int recordnum,
											   int labelId) {
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		HashMap<Object, Object> paramsHashMap = new HashMap<>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		paramsHashMap.put("startindex", startindex);
		paramsHashMap.put("recordnum", recordnum);
		// The label id is turned into a string so that %s takes it. A paging window of startindex
		// plus recordnum is sent as query parameters.
		String url = buildUrlWithParams(String.format("v2/homepage/themerooms/%s", labelId + ""), paramsHashMap);
		AppLog.logInfo("getAffinityAnnouncement req", url);
		String responseString = HttpHelper.httpGet(url);
		if (responseString != null) {
			resultMap = ResponseParser.parseRoomsResult(responseString, "rooms");
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

	/**
	 * 发送礼物
	 * @param gChatLeadroomid
	 * @param gChatFid
	 * @param gChatSendGids
	 * @param gChatSendGnum
     * @return
     */
	public HashMap<Object, Object> sendShowGift(int gChatLeadroomid,
			int gChatFid, int gChatSendGids, int gChatSendGnum) {
		// The map is created up front, so a connection failure still returns a map holding only
		// "connect", not null.
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		try {
			JSONObject jsonobject = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, ShowSelfApp.getInstance());
			jsonObject.put("roomid", gChatLeadroomid);
			jsonObject.put("fuid", gChatFid);
			jsonObject.put("gids", gChatSendGids);
			jsonObject.put("uid", gChatSendGnum);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("sendShowGift req", requestdate);
			String urlTemplate = buildUrl("v2/yrooms/%s/sendflower");
			String requestUrl = String.format(urlTemplate, gChatLeadroomid + "");
			String responseString = HttpHelper.postForm(requestUrl,
					requestdate);
			AppLog.logInfo("sendShowGift resp", responseString);
			if (responseString != null) {
				// A literal "fail" body is treated as a connection failure (connect = 1), and no
				// status is parsed.
				if (responseString.equals("fail"))
					resultMap.put("connect", 1);
				else {
					resultMap.put("connect", 0);
					JSONObject object = new JSONObject(responseString);
					JSONObject status = object
							.optJSONObject(ResponseParser.statusKey);
					JSONObject data = object.optJSONObject(ResponseParser.dataKey);
					// A body without a status object returns null directly, which skips the
					// session-expiry check below.
					if (status == null)
						return null;
					// The status code is read as a string and parsed, so a non-numeric value
					// throws. The catch then leaves the map with only connect = 0.
					int statuscode = Integer.parseInt( status.optString("statuscode"));
					String message = status.optString("message");
					resultMap.put(NetConfig.StatusCodeKey, statuscode);
					resultMap.put(NetConfig.MessageKey, message);
					// Gift details are copied only on status 0. On other codes the map holds just
					// the code and the message.
					if (statuscode == 0) {
						int money = data.optInt("money");
						String anim_url = data.optString("anim_url");
						resultMap.put("money", money);
						resultMap.put("flower", data.optInt("flower"));
						resultMap.put("ret_desc", data.optString("ret_desc"));
						resultMap.put("anim", anim_url);
						resultMap.put("flower_limit_num", data.optInt("flower_limit_num"));
						resultMap.put("flower_url", data.optString("flower_url"));
						resultMap.put("flower_grow_speed", data.optInt("flower_grow_speed"));
						resultMap.put("free_flowerid", data.optInt("free_flowerid"));
						resultMap.put("action_errcode", data.optInt("action_errcode"));

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

	/**
	 * 获取房间观众列表
	 * @param uid
	 * @param roomid
	 * @param termperatureType
	 * @param count
	 * @param index
	 * @return
     */
	public HashMap<Object, Object> getViewerList(int uid, int roomid, int termperatureType, int count, int index) {
		HashMap<Object, Object> resultMap = null;
		HashMap<Object, Object> paramsHashMap = new HashMap<>();
		paramsHashMap.put("startindex", index);
		paramsHashMap.put("recordnum", count);
		paramsHashMap.put("terminal", termperatureType);
		// Uses positional format: %1$d is the room and %2$d the uid. No access token is added for
		// this call.
		String requestUrl = buildUrlWithParams(String.format("v2/rooms/%1$d/members/visitors/%2$d", roomid, uid), paramsHashMap);
		String responseString = HttpHelper.httpGet(requestUrl);
		AppLog.logInfo("getViewerList resp", responseString);
		if (responseString != null) {
			resultMap = ResponseParser.parseShowStats(responseString);
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

	/**
	 * 获取用户相册
	 * @param fuid
     * @param action
     * @param type
     * @param startindex
     * @param recordnum
     * @param context
     * @return
     */
	public HashMap<Object, Object> getUserAlbum2(int fuid, int action, int type,
			int startindex, int recordnum, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			// fuid is sent only when positive, and type and gender only when action is positive.
			// Zero or negative values leave those keys out entirely.
			if (fuid > 0) {
				jsonObject.put("fuid", fuid);
			}
			if (action > 0) {
				jsonObject.put("type", action);
				jsonObject.put("gender", type);
			}
			jsonObject.put("startindex", startindex);
			jsonObject.put("recordnum", recordnum);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("getUserAlbumWithUid:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.HotPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("getUserAlbumWithUid:responseString", responseString);

			if (responseString != null)
				resultMap = ResponseParser.parseAlbumCategories(responseString);
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 获取礼物对象
	 * @param fuid
	 * @param rankType
     * @param startindex
     * @param recordnum
     * @param context
     * @return
     */
	public HashMap<Object, Object> getGiftPersons(int fuid, int rankType,
			int startindex, int recordnum, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("startindex", startindex);
			jsonObject.put("recordnum", recordnum);
			jsonObject.put("type", rankType);
			jsonObject.put("fuid", fuid);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("getGiftPersonsWithUid:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.UserGiftsByRankPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("getGiftPersonsWithUid:responseString",
					responseString);
			if (responseString != null) {
				// Only rankType 1 and 3 have a parser. Any other type leaves resultMap null, so
				// the caller gets null even when the server answered.
				if (rankType == 1)
					resultMap = ResponseParser.parseGiftSenders(responseString);
				else if (rankType == 3)
					resultMap = ResponseParser.parseGiftList2(responseString);
			}
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 获取主播歌曲列表
	 * @param roomId
	 * @param startIndex
     * @param recordnum
     * @param context 上下文
     * @return
     */
	public HashMap<Object, Object> getSongList2(int roomId, int startIndex,
			int recordnum, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("roomid", roomId);
			jsonObject.put("startindex", startIndex);
			jsonObject.put("recordnum", recordnum);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("getSongList:requestdate", requestdate);
			String requestUrl = buildUrl("coreservice/custAnchorSong/song/custPointSongsList.do");
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("getSongList:responseString", responseString);
			if (responseString != null)
				resultMap = ResponseParser.parsePointSongs(responseString);
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 获取用户亲密度信息
	 * @param uid
	 * @param startindex
	 * @param recordnum
	 * @param type
     * @return
     */
	public HashMap<Object, Object> getClosenessList(int uid, int startindex, int recordnum, String type) {
		HashMap<Object, Object> resultMap = null;
		HashMap<Object, Object> paramsHashMap = new HashMap<>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		paramsHashMap.put("type", type);
		paramsHashMap.put("start", startindex);
		paramsHashMap.put("count", recordnum);
		String url = buildUrlWithParams2(String.format("v2/closenessservices/users/%s/closeness", uid + ""), paramsHashMap);
		AppLog.logInfo("getAffinityAnnouncement req", url);
		String responseString = HttpHelper.httpGet(url);
		AppLog.logInfo("getAffinityAnnouncement resp", responseString);
		if (responseString != null) {
			resultMap = ResponseParser.parseCloseToList(responseString);
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

	/**
	 * 加入家族
	 * @param type
	 * @param family_id
	 * @param id
	 * @param note
     * @param context
     * @return
     */
	public HashMap<Object, Object> joinFamily(int type, int family_id, int id,
			String note, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("type", type);
			jsonObject.put("family_id", family_id);
			// An id of 0 and a null note are left out of the request rather than sent as 0 or
			// null.
			if (id != 0)
				jsonObject.put("id", id);
			if (note != null) {
				jsonObject.put("note", note);
			}
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("joinFamily req", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.JoinFamilyPath);
			String responseString = HttpHelper.postForm(requestUrl,
					requestdate);
			AppLog.logInfo("joinFamily resp", responseString);

			// An empty body is skipped here as well as null, unlike the other calls, which only
			// check for null.
			if (!TextUtils.isEmpty(responseString))
				resultMap = ResponseParser.parseFamilyInfo(responseString);
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 获取用户资料信息
	 * @param fuid
     * @param rank_type
     * @param context
     * @return
     */
	public HashMap<Object, Object> getProfileValues(int fuid, int rank_type,
			Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("fuid", fuid);
			jsonObject.put("category", rank_type);
			// This always asks for the first page of 10 entries.
			jsonObject.put("startindex", 0);
			jsonObject.put("recordnum", 10);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("getProfileValueWithFuid:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.RankDetailPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("getProfileValueWithFuid:responseString",
					responseString);

			if (responseString != null)
				resultMap = ResponseParser.parseProfileValue(responseString);
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 修改活动宣言
	 * @param aid
	 * @param fuid
     * @param note
     * @param context
     * @return
     */
	public HashMap<Object, Object> changeActivityDeclaration(int aid, int fuid,
			String note, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("aid", aid);
			jsonObject.put("fuid", fuid);
			jsonObject.put("note", note);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("changeActivityDeclaration:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.UpdateActIntroPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("changeActivityDeclaration:responseString",
					responseString);

			if (responseString != null)
				resultMap = ResponseParser.parseEventResult(responseString);
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 私聊回调
	 * 
	 * @param status
	 *            状态
	 * @param fuid
	 *            被呼叫方ID
	 * @param fnonce
	 *            呼叫方随机数
	 * @param tnonce
	 *            被呼叫方随机数
	 * @param max_time
	 *            最大私聊时间
	 */
	public HashMap<Object, Object> privateCallConnection(int status, int fuid,
			String fnonce, String tnonce, int max_time, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("type", status);
			jsonObject.put("fuid", fuid);
			jsonObject.put("from", fnonce);
			jsonObject.put("to", tnonce);
			jsonObject.put("max_time", max_time);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("privateCallConnection:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.PpCallPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("privateCallConnection:responseString",
					responseString);

			if (responseString != null)
				resultMap = ResponseParser.parseEventResult(responseString);
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 获取用户的徽章
	 * @param fuid
     * @param context
     * @return
     */
	public HashMap<Object, Object> getMedalInfo(int fuid, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("fuid", fuid);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("getMedalInfo:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.UserMedalsPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("getMedalInfo:responseString", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parseMedals(responseString);
			}
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultMap;
	}

	public HashMap<Object, Object> applyJoinActivity(int aid, String pids,
			String mids, String intro, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("aid", aid);
			jsonObject.put("pids", pids);
			jsonObject.put("mids", mids);
			jsonObject.put("intro", intro);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("applyJoinActivity:requestdate", requestdate);
			String requestUrl = buildUrlWithSkey(NetConfig.ApplyActPath);
			String responseString = HttpHelper
					.postForm(requestUrl, requestdate);
			AppLog.logInfo("applyJoinActivity:responseString", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parseEventResult(responseString);
			}
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public HashMap<Object, Object> loginWithVisitor(Context context)
			throws JSONException {
		// The API base is reset before the URL is built, because buildUrlWithSkey reads the
		// current base. Reversing the order would send the login to whatever base was active
		// before.
		EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonobjectData = new JSONObject();
		addCommonParams(jsonobjectData, true, true, false, context);
		jsonObject.put("data", jsonobjectData);
		String requestdate = jsonObject.toString();
		AppLog.logInfo("loginWithVisitor:requestString", requestdate);
		String requestUrl = buildUrlWithSkey(NetConfig.RegVisitorPath);
		String responseString = HttpHelper.postForm(requestUrl, requestdate);
		AppLog.logInfo("loginWithVisitor:responseString", responseString);
		// The 4 is passed through to handleLoginResult unchanged.
		return handleLoginResult(responseString, 4, context);
	}

	/**
	 * Posts only {"adminPropId": id} with no common params, unlike the form posts that wrap their
	 * fields under "data".
	 */
	public HashMap<Object, Object> useMyPretty(Context context, int adminPropId) {
		String requestUrl = buildUrl(NetConfig.UsePrettyNoPath);
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			jsonObject.put("adminPropId", adminPropId);
			String responseString = HttpHelper.postForm(requestUrl,
					jsonObject.toString());
			AppLog.logInfo("useMyPrettyFromHttp resp", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parseEntities(responseString);
			}

			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * 获取有标签的房间
	 * @param labelId
	 * @param startIndex
     * @param recordnum
     * @return
     */
	public HashMap<Object, Object> getRoomTagList(Integer labelId, int startIndex, int recordnum) {
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject object = new JSONObject();
			addCommonParams(object, true, true, true, ShowSelfApp.getInstance());
			object.put("startindex", startIndex);
			object.put("recordnum", recordnum);
			// A null labelId leaves tag_id out of the JSON, but the URL path below then receives
			// the text "null".
			if (labelId != null) {
				object.put("tag_id", labelId);
			}
			jsonObject.put("data", object);
			AppLog.logInfo("getRoomTagList req", jsonObject.toString());
			HashMap<Object, Object> paramsHashMap = new HashMap<>();
			paramsHashMap.put("startindex", startIndex);
			paramsHashMap.put("recordnum", recordnum);
			String responseString = HttpHelper.httpGet(buildUrlWithParams(String.format("v2/homepage/rooms/%s", labelId + ""), paramsHashMap));
			AppLog.logInfo("getRoomTagList resp", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parseRoomsWithPoster(responseString, "rooms");
			}
			resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Sends the reward ids as one string under "rewardids", together with the target user and the
	 * number of days.
	 */
	public HashMap<Object, Object> commitAward(String cids, int fuid, int days, Context context) {
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("fuid", fuid);
			jsonObject.put("rewardids", cids);
			jsonObject.put("days", days);

			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("commitAward req", requestdate);
			String requestUrl = buildUrlWithSkey("serv_rewardhalltaskext.php");
			String responseString = HttpHelper.postForm(requestUrl, requestdate);
			AppLog.logInfo("commitAward resp", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parseEventResult(responseString);
			}
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public HashMap<Object, Object> sendPhoneCode(String phoneNum, int optType, Context context) {
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			// The uid comes from the stored user, so a missing stored user throws and the method
			// returns null.
			UserInfo info = PreferenceUtils.loadUser(context);
			JSONObject object = new JSONObject();
			addCommonParams(object, true, true, true, context);
			object.put("type", optType);
			object.put("source", 2);
			object.put("phone", phoneNum);
			object.put("uid", info.getUid());
			jsonObject.put("data", object);
			String requestdate = jsonObject.toString();
			String requestUrl = buildUrl(NetConfig.DeleteSmsSendPath);
			String responseString = HttpHelper.postForm(requestUrl, requestdate);
			if (responseString != null) {
				resultMap = ResponseParser.parseEventResult(responseString);
			}
			resultMap = checkSessionExpired(resultMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	public HashMap<Object, Object> loginWithAccount(String userNum,
			String userPwd, Context context) {

		// This resets the API base first for the same reason as loginWithVisitor: the URL built
		// below depends on it.
		EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
		JSONObject jsonObject = new JSONObject();

		HashMap<Object, Object> resultHashMap = null;
		try {
			JSONObject jsonobjectData = new JSONObject();
			addCommonParams(jsonobjectData, true, true, false, context);
			jsonobjectData.put("account", userNum);
			jsonobjectData.put("pass", userPwd);
			jsonObject.put("data", jsonobjectData);
			String requestdate = jsonObject.toString();
			String requestUrl = buildUrlWithSkey(NetConfig.LoginMobilePath);
			String responseString = HttpHelper.postForm(requestUrl, requestdate);
			AppLog.logInfo("loginWithAccount:responseString", responseString);

			resultHashMap = login(responseString, 0, userNum, userPwd, null, null, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultHashMap;
	}


	/**
	 * 判断会话是否过期
	 * @param resultHashMap 解析的数据集合
	 * @param context 上下文
	 * @return
     */
	public HashMap<Object, Object> checkSessionExpired(
			HashMap<Object, Object> resultHashMap, Context context) {
		// A null input means there was no response or the parse failed, and it passes through as
		// null.
		if (resultHashMap == null) {
			return null;
		}
		if (resultHashMap != null) {
			Object statusValue = resultHashMap.get(NetConfig.StatusCodeKey);
			// 没有状态码（如连接失败）时直接返回
			if (statusValue == null) {
				return resultHashMap;
			}
			int statuscode = ((Integer) statusValue).intValue();
			Intent intent;
			// On -100 the cached user is cleared even when there is no context to broadcast with.
			if (statuscode == NetConfig.ErrorCodeMinus100) {
				currentUser = null;
				if (context == null)
					return resultHashMap;
				intent = new Intent();
			} else if(statuscode == NetConfig.ErrorCodeMinus10001){
				if (context == null)
					return resultHashMap;
				intent = new Intent();
			}else {
				return resultHashMap;
			}
			// The broadcast is limited to this package, so only receivers in it get the expiry
			// action. The message extra is read from the parsed result and may be null.
			String packageName = "com.leisi.ui";
			intent.setPackage(packageName);
			intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
			intent.putExtra("message", (String)resultHashMap.get(NetConfig.MessageKey));
			intent.putExtra("skip_to_page", 1);
			intent.putExtra("error_session", "error_session");
			context.getApplicationContext().sendBroadcast(intent);
			return resultHashMap;
		}
		// This line is reached only if the null check above is bypassed. With the early return it
		// never runs.
		return null;
	}

	/**
	 * 获取军团海报数据
	 * @return
     */
	public HashMap<Object, Object> getArmyPosters() {
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject object = new JSONObject();
			addCommonParams(object, true, true, true, ShowSelfApp.getInstance());
			object.put("apptype", 5);
			jsonObject.put("data", object);
			String requestdate = jsonObject.toString();
			AppLog.logInfo("getArmyposter req", requestdate);
			String responseString = HttpHelper.postForm(buildUrl("armyservice/armyGropuActivity/getPostersByStatusAndType.do"), requestdate);
			AppLog.logInfo("getArmyposter resp", responseString);
			if (responseString != null) {
				resultMap = ResponseParser.parsePoster(responseString);
			}
			resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMap;
	}


	/**
	 * 获取房间成员与轮播图
	 * @param roomId 房间ID
	 * @return HashMap
	 */
	public HashMap<Object, Object> getRoomMemberWithBanner(int roomId) {
		HashMap<Object, Object> resultMap =  null;
		String requestUrl = getInstance().buildUrl(NetConfig.PostersPath);
		// withBanner goes first with the proper joiner, which is why roomid can always be appended
		// with '&'.
		if(requestUrl.contains("?")){
			requestUrl +="&withBanner=true";
		}else{
			requestUrl +="?withBanner=true";
		}
		requestUrl +="&roomid="+roomId;
		String responseString = HttpHelper.httpGet(requestUrl);
		AppLog.logInfo("getRoomMember resp", responseString);
		if (responseString != null) {
			resultMap = ResponseParser.parseTurnPosters(responseString);
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

}
