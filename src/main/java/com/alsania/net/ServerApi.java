/*
 * Wraps the app's server calls behind one shared ServerApi object, which also holds the logged-in
 * user in currentUser. Form requests carry a JSON body whose data member first receives the device
 * and session fields from addCommonParams. The path picks one of four URL builders: buildUrl and
 * buildUrlWithParams start from the server host and append skeyver, is_android, accessToken,
 * version and an encrypted channel id; buildUrlWithSkey starts from the current API URL and adds
 * only skeyver and is_android; buildUrlWithParams2 appends the caller's pairs plus version and
 * channel. Login methods reset the API URL, store the parsed user and clamp polling settings,
 * while checkSessionExpired clears currentUser and broadcasts an intent on session error codes.
 */
package com.alsania.net;

import android.content.Context;
import android.content.Intent;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.Coupon;
import com.alsania.show.bean.ShopGift;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import android.text.TextUtils;
import com.devsmart.android.StringUtils;
import com.alsania.domain.RedPacketGameParser;
import com.alsania.domain.RoomInfo;
import com.alsania.utils.UserLoginPrefs;
import java.io.File;
import android.os.Handler;
import com.alsania.domain.LeftPermissionEntry;
import com.alsania.domain.UserConfig;
import com.alsania.domain.UserPageInfo;
import com.alsania.provider.FoxMessageDao;
import java.util.ArrayList;
import java.util.Date;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.NetworkUtils;
import org.json.JSONException;
import com.alsania.utils.LogUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.alsania.domain.WalletPropsResult;
/**
 * 服务端请求接口封装类
 */
/**
 * Every request method follows one pattern: build the request, call HttpHelper, parse the reply
 * into a HashMap, then pass it through checkSessionExpired. A method returns null when there is no
 * reply or when an exception is caught, so callers must null-check before reading keys.
 */
// Request methods: each builds a JSON body, sends it, and parses the reply.
public class ServerApi {
	/**
	 * Created lazily by getInstance. The constructor is private, so every caller shares this
	 * object and the currentUser field it holds.
	 */
	private static ServerApi instance = null;
	
	/**
	 * The user of the current session. login and handleLoginResult set it from the parsed login
	 * result, checkSessionExpired clears it on ErrorCodeMinus100, getNotifications loads it from
	 * preferences when it is null, and the third-party login updates its ids, login type and token
	 * after a successful reply.
	 */
	public UserInfo currentUser;
	
    /**
     * Builds the instance on the first call and returns that same object on every later call, so
     * state such as currentUser survives between requests made from different screens.
     */
    public static ServerApi getInstance(){
    	if(instance == null){
    		instance = new ServerApi();
    	}
    	return instance;
    }

	private ServerApi() {
	}
	
	/**
	 * Writes one optional profile field into data and records its key in optionalParams only when
	 * something was written. A non-null string is used as is; otherwise an int above zero is used;
	 * otherwise nothing happens. For example, nickname "a" with 0 writes username="a", while a
	 * null string with gender 0 writes nothing and leaves the list unchanged. A JSON error is
	 * printed and the key is then not recorded.
	 */
	private void putOptionalParam(JSONObject data, List<String> optionalParams, String param,
            int value, String paramName) {
	    try {
            // A non-null string wins even when it is empty; the int is then ignored.
            if (param != null) {
                data.put(paramName, param);
            } else if (value > 0) {
                data.put(paramName, value);
            } else {
                // Returning here keeps the name out of optionalParams, so the field list sent
                // later only names keys that were actually written.
                return;
            }
            // Added after the put succeeds, so the list order follows the call order in
            // updateProfile.
            optionalParams.add(paramName);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
	}
	
	/**
	 * Hides one secret inside a JSON text for logging by replacing its quoted form. With secret ab
	 * and text {"pass":"ab","x":"abc"}, only "ab" with its quotes becomes "***"; the value abc,
	 * which merely contains the secret, stays visible. A null text, a null secret or an empty
	 * secret returns text unchanged.
	 */
	private static String maskSecret(String text, String secret) {
		if (text == null || secret == null || secret.isEmpty()) {
			return text;
		}
		// quote adds the surrounding double quotes and escapes, so only a whole JSON string value
		// equal to the secret is matched.
		return text.replace(JSONObject.quote(secret), "\"***\"");
	}

	/**
	 * Sends the notification broadcast when a parsed reply's status equals NetConfig.DefaultCode;
	 * a null map does nothing. A non-null map must hold StatusCodeKey, because the cast unboxes
	 * the value.
	 */
	private void sendBroadcastOnCode(HashMap<Object, Object> returndata,
            Context context) {
        if (returndata == null) {
            return;
        }
        int statuscode = (Integer) returndata
                .get(NetConfig.StatusCodeKey);
        if (NetConfig.DefaultCode == statuscode) {
            // The intent carries only the action from PathConfig and no extras, so the receiver
            // learns that the code arrived but nothing else.
            Intent intent = new Intent();
            intent.setAction(PathConfig.notificationAction);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Builds a full URL on the server host: host, slash, the optional path, then skeyver,
     * is_android=1 and the access token, then ver, the encrypted channel c, subver and tag. For
     * path v2/users/money and skeyver 3 the start reads
     * host/v2/users/money?skeyver=3&is_android=1&accessToken=…. Preferences are read on every
     * call, so a token saved by the latest login is used by the next URL.
     */
    public String buildUrl(String otherURI){
    	StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append(EnvConfig.getServerHost());
    	urlBuffer.append("/");
    	// A null path yields just the host and a slash before the query.
    	if(otherURI!=null)
    		urlBuffer.append(otherURI);
    	// skeyver comes from getSkeyVersion here, while buildUrlWithSkey and addCommonParams read
    	// getSkeyVer.
    	int skeyver = PreferenceUtils.loadSystemInfo(ShowSelfApp.getInstance().getApplicationContext()).getSkeyVersion();
    	String atoken = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext()).getAccessToken();
		// The separator depends on whether the path already carries a query:
		// v2/rooms/5/pushStatus?pushStatus=true gets &skeyver=, a plain path gets ?skeyver=. A
		// null token is appended as the text null.
		urlBuffer.append((urlBuffer.toString().contains("?")? "&skeyver=" : "?skeyver=") + skeyver + "&is_android=1" + "&accessToken=" + atoken );
		  
		// 日志中隐藏accessToken
		String logUrl = (atoken == null || atoken.isEmpty()) ? urlBuffer.toString() : urlBuffer.toString().replace(atoken, "***");
		// The log line is written before ver and c are appended, and every occurrence of the token
		// in it is replaced with ***; no masking is done when the token is null or empty.
		AppLog.logInfo("hostaddress：", logUrl);
		
		// The same version string is sent as both ver and subver below.
		String version = AppInfo.getInstance().getVersion();
		String channelId = "";
		// A failed encryption is only printed; c is then sent empty and the URL is still returned.
		try {
			channelId = DesCrypto.encrypt(NetConfig.getChannelId(ShowSelfApp.getInstance().getApplicationContext()), Utils.getCryptKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlBuffer.append("&ver=" + version + "&c=" + channelId + "&subver=" + version + "&tag=android_sc_appver");
		return urlBuffer.toString();
    }
    
	/**
	 * Same layout as buildUrl, with each entry of p appended as key=value between the token and
	 * the version fields. For p holding startindex=0 and recordnum=20 the middle reads
	 * &startindex=0&recordnum=20. p must not be null, because its entry set is read without a
	 * check.
	 */
	public String buildUrlWithParams(String otherURI , HashMap<Object ,Object> p){
    	StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append(EnvConfig.getServerHost());
    	urlBuffer.append("/");
    	if(otherURI!=null)
    		urlBuffer.append(otherURI);
    	int skeyver = PreferenceUtils.loadSystemInfo(ShowSelfApp.getInstance().getApplicationContext()).getSkeyVersion();
    	String atoken = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext()).getAccessToken();
    	// The token is appended here even when callers also add it through putAccessToken.
    	urlBuffer.append((urlBuffer.toString().contains("?")? "&skeyver=" : "?skeyver=") + skeyver + "&is_android=1" + "&accessToken=" + atoken ); 
    	// Values are appended raw, with no URL encoding, so text must be encoded by the caller, as
    	// searchSong does. A plain HashMap gives no fixed order; getSingleBoard passes a
    	// LinkedHashMap to keep its order.
    	Iterator<Map.Entry<Object, Object>> it = p.entrySet().iterator();   
    	  
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			// Every pair is prefixed with &, which is valid because the token part above always
			// opened the query.
			urlBuffer.append("&" + entry.getKey()+"="+entry.getValue());
		}
		String version = AppInfo.getInstance().getVersion();
		String channelId = "";
		try {
			channelId = DesCrypto.encrypt(NetConfig.getChannelId(ShowSelfApp.getInstance().getApplicationContext()), Utils.getCryptKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The version and channel fields come after the caller's pairs, so a caller key named ver
		// is sent twice.
		urlBuffer.append("&ver=" + version + "&c=" + channelId + "&subver=" + version + "&tag=android_sc_appver");
		 
		// 日志中隐藏accessToken
		String logUrl = (atoken == null || atoken.isEmpty()) ? urlBuffer.toString() : urlBuffer.toString().replace(atoken, "***");
		// Unlike buildUrl, the log line is written after every field is added, with the token
		// masked the same way.
		AppLog.logInfo("hostaddress：", logUrl);
		return urlBuffer.toString();

	}
    
	// 聊天界面获取礼物详情
	public HashMap<Object, Object> getChatGiftInfo(int uid) {
		// Posts the other user's id as fuid to the gift-detail endpoint on the API URL and returns
		// the parsed gift details.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			// The three true flags add longitude, latitude and the stored session id on top of the
			// device fields.
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			datapObject.put("fuid", uid);

			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();
			AppLog.logInfo("getChatGiftInfo req", requestString);
			// buildUrlWithSkey adds only skeyver and is_android; the session travels in the body.
			String url = buildUrlWithSkey("serv_getgift_detail.php");
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getChatGiftInfo resp", responseString);
			if (null != responseString) {
				result = ResponseParser.parseGiftDetail(responseString);
			}
			// Runs inside the try, so an exception thrown earlier skips the session check and
			// leaves result as it was.
			result = checkSessionExpired(result,
					ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the closeness between two users with a GET on a REST path; both ids go into the path,
	 * not a body. For myid 7 and fuid 9 the path is v2/closenessservices/users/7/closeness/9.
	 */
	public HashMap<Object, Object> getAffinity(int myid, int fuid) {
		HashMap<Object, Object> result = null;
		HashMap<Object, Object> p = new HashMap<Object, Object>();
		// putAccessToken reads the token from saved preferences into the query map p.
		putAccessToken(p, ShowSelfApp.getInstance());

		String urlc = buildUrlWithParams(String.format("v2/closenessservices/users/%s/closeness/%s", "" + myid, "" + fuid), p);
		AppLog.logInfo("getAffinity req", urlc);
		// There is no try here, so an exception from building the URL or parsing reaches the
		// caller instead of becoming null.
		String responseString = HttpHelper.httpGet(urlc);
		AppLog.logInfo("getAffinity resp", responseString);
		if (null != responseString) {
			result = ResponseParser.parseCloseness(responseString);
		}
		result = checkSessionExpired(result,
				ShowSelfApp.getInstance());
		return result;
	}
	

	// 获取同步状态
	public HashMap<Object, Object> syncNotifications(int showId, int anchor_uid,int version) {
		// Posts anchor, room and resource version to the notification endpoint and returns the
		// parsed sync state. Unlike most methods here it returns the map without passing it
		// through checkSessionExpired, so a session error code reaches the caller without the
		// expiry broadcast.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			datapObject.put("anchor_uid", anchor_uid);
			datapObject.put("roomid", showId);
			// The version argument is sent under res_ver.
			datapObject.put("res_ver", version);
			requestObject.put("data", datapObject);

			AppLog.logInfo("syncReq", requestObject.toString());
			String url = buildUrlWithSkey("serv_getnotif_shall.php");
			String responseString = HttpHelper.postForm(url,
					requestObject.toString());
			AppLog.logInfo("syncResp", responseString);
			if (null != responseString) {
				result = ResponseParser.parseSyncStatus(responseString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Queries users near a point. The longitude and latitude flags are false because the
	 * coordinates are put explicitly from the arguments; the session flag stays true. type,
	 * startIndex and recordNum go under type, startindex and recordnum for paging.
	 */
	public HashMap<Object, Object> getNearbyUsersWithType(int type, int startIndex,
			int recordNum, double longitude, double latitude, Context context) {
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, false, false, true, context);
			// These arguments, not the stored position that addCommonParams would use, are what
			// the server receives.
			datapObject.put("longitude", longitude);
			datapObject.put("latitude", latitude);
			datapObject.put("type", type);
			datapObject.put("startindex", startIndex);
			datapObject.put("recordnum", recordNum);

			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();
			AppLog.logInfo("getNearByUsersWithType:requestdate",
					requestString);
			String url = buildUrlWithSkey(NetConfig.NearbyPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getNearByUsersWithType:responseString",
					responseString);
			if (null != responseString) {
				result = ResponseParser.parseNearbyUsers(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
		
	// 充值（微信或支付宝）
	public HashMap<Object, Object> rechargeWithChannel(int uid, int ourOrderId,
			int productId, double price, int channelId, Context context) {
		// Starts a channel payment for a product: uid goes under fuid, ourOrderId under type,
		// price under fee. ourOrderId also chooses the endpoint below.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("fuid", uid);
			datapObject.put("type", ourOrderId);
			datapObject.put("productId", productId);
			datapObject.put("fee", price);
			datapObject.put("channelId", channelId);
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("recharge:requestdate", requestString);
			String url;
			// Only 116 selects the first channel path; every other value, including 0, uses the
			// second. Both go through buildUrl, so the query carries the access token and version
			// fields rather than just skeyver.
			if(ourOrderId == 116){
				url = buildUrl(NetConfig.AlipayAppChannelPath);
          	}else{
          		url = buildUrl(NetConfig.WeixinAppChannelPath);
          	}
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("recharge:responseString", responseString);
			if (null != responseString) {
				AppLog.logInfo("打印充值的返回值", responseString);
				// Both channels are parsed by the same parser, whatever path was used.
				result = ResponseParser.parseWxPayResult(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取房间成员列表
	public HashMap<Object, Object> getShowMembers(int showId, int type,
			int startIndex, int recordNum) {
		// Lists members of a room page by page: showId goes under roomid, type selects the list,
		// and startIndex and recordNum are the page.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			datapObject.put("roomid", showId);
			datapObject.put("type", type);
			datapObject.put("startindex", startIndex);
			datapObject.put("recordnum", recordNum);

			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();

			AppLog.logInfo("getShowMembers req", requestString);
			// The reply is parsed as an admin list for every type.
			String url = buildUrlWithSkey("serv_getvisiters_shall.php");
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getShowMembers resp", responseString);
			if (null != responseString) {
				// The requested type is copied into the parsed map so a caller handling several
				// lists can tell which one a reply answers; a null parse skips the copy.
				result = ResponseParser.parseAdminList(responseString);
				if(result != null)
					result.put("type",type);
			}
			result = checkSessionExpired(result,
					ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取礼物列表
	public HashMap<Object, Object> getGiftNotice(int type, int showId, int anchorId,
			int startIndex, int recordNum) {
		// Lists gifts for a room and its anchor, with showId under roomid and anchorId under
		// anchor_uid.
		HashMap<Object, Object> result = null;
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			datapObject.put("startindex", startIndex);
			datapObject.put("recordnum", recordNum);
			datapObject.put("type", type);
			datapObject.put("roomid", showId);
			datapObject.put("anchor_uid", anchorId);
			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();

			AppLog.logInfo("getGiftNotice req", requestString);
			String url = buildUrlWithSkey("serv_rcvgift_shall.php");
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getGiftNotice resp", responseString);
			if (null != responseString) {
				// type is passed to the parser as well as sent, so the same endpoint's reply is
				// read according to the list kind asked for.
				result = ResponseParser.parseGiftList(responseString, type);
			}
			result = checkSessionExpired(result,
					ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads a ranking board with a GET; every argument travels in the query. orderBy is sent as
	 * gender, cons as subcategory and cityId as area_id, depending on type.
	 */
	public HashMap<Object, Object> getSingleBoard(int startIndex, int recordNum,
			int orderBy, int category, int cons , int type, int cityId,int countryId, Context context) {
		// A LinkedHashMap keeps the pairs in insertion order, so the query string always lists
		// startindex, recordnum, category and city first.
		HashMap<Object, Object> p = new LinkedHashMap<Object, Object>();
        p.put("startindex", startIndex);
        p.put("recordnum", recordNum);
        p.put("category",category);
        // city is always sent as 0, whatever cityId holds.
        p.put("city",0);
        // type 0 adds type, subcategory from cons and xc_rank 1; a positive type adds type, gender
        // from orderBy and area_id from cityId; a negative type adds neither group.
        if(type == 0){
        	p.put("type",type);
        	p.put("subcategory",cons);
        	p.put("xc_rank",1);
        }else if(type > 0){
        	p.put("type",type);
        	p.put("gender",orderBy);
        	p.put("area_id",cityId);
        }       
        	
		// get方式请求
		String url = buildUrlWithParams(NetConfig.RankInfoPath,p);
        // There is no try here, so a parse exception reaches the caller.
        String responseString = HttpHelper.httpGet(url);
		AppLog.logInfo("getSingleBoard:responseString", responseString);
		HashMap<Object, Object> result = null;
        if (null != responseString) {
            result = ResponseParser.parseItems(responseString);
        }
        result = checkSessionExpired(result, context);
        return result;
	}

	// 购买道具
	public HashMap<Object, Object> buyProp(int objid, int type, int tip,
			int price, int id, int sid, Context context) {
		// Buys a prop. The arguments map to keys as objid to admin_pid, type to uid, tip to fuid
		// and price to used; id goes under roomid and sid under type only when not -1.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("admin_pid", objid);
			datapObject.put("uid", type);
			datapObject.put("fuid", tip);
			datapObject.put("used", price);
			// -1 marks an absent room, so the roomid key is left out.
			if(id != -1)
				datapObject.put("roomid", id);
			// sid also uses -1 as absent; when present it is sent under type, while the type
			// argument went under uid above.
			if(sid != -1)
				datapObject.put("type", sid);

			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("buyProp:requestdate", requestString);
			// Posted on the API URL with only skeyver in the query.
			String url = buildUrlWithSkey(NetConfig.BuyPropPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("buyProp:responseString", responseString);
			if (null != responseString) {
				result = ResponseParser.parseEventResult(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 直播间送礼物
	public HashMap<Object, Object> sendShowGift(int chargeType, int showUid, int fuid, int flowerCount, int flowCount, int giftTplId, String tag, int giftCount) {
		// result starts as an empty map rather than null, so when there is no reply an empty map
		// comes back; checkSessionExpired returns a map without a status unchanged.
		HashMap<Object, Object> result = new HashMap<Object, Object>();
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true,ShowSelfApp.getInstance());
			datapObject.put("roomid", showUid);
			// A null tag leaves category out.
			if(tag != null)
				datapObject.put("category", tag);
			// -1 marks absent counts: flowerCount -1 leaves send_num out and giftCount -1 leaves
			// giftcount out.
			if(flowerCount != -1)
				datapObject.put("send_num", flowerCount);
			if(giftCount != -1)
				datapObject.put("giftcount", giftCount);
			// chargeType goes under type and flowCount under gids.
			datapObject.put("type", chargeType);
			datapObject.put("fuid", fuid);
			datapObject.put("gids", flowCount);
			// A template id of 0 leaves gifttpl_id out.
			if (0 != giftTplId) {
				datapObject.put("gifttpl_id", giftTplId);
			}
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();

			AppLog.logInfo("sendShowGift req", requestString);
			String url = buildUrlWithSkey("serv_givegift_shall.php");
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("sendShowGift resp", responseString);
			if (null != responseString) {
				// A reply equal to the text fail is recorded as connect 1 and nothing else is
				// parsed; any other reply sets connect 0 and is read as JSON.
				if (responseString.equals("fail")) {
					result.put("connect", 1);
				} else {
					result.put("connect", 0);
					JSONObject jObj = new JSONObject(responseString);
					JSONObject statusObj = jObj
							.optJSONObject(ResponseParser.statusKey);
					JSONObject dataJsonObject = jObj
							.optJSONObject(ResponseParser.dataKey);
					// A reply without a status object returns null from inside the try, so the
					// partly filled map and the session check are both skipped.
					if (statusObj == null) {
						return null;
					}
					// The status code arrives as a string and is parsed; a non-numeric value
					// throws, the catch prints it, and the map keeps only connect 0.
					int statuscode = Integer
							.parseInt(statusObj.optString("statuscode"));
					String message = statusObj.optString("message");
					result.put(NetConfig.StatusCodeKey, statuscode);
					result.put(NetConfig.MessageKey, message);
					// The data fields are read only on status 0. The reply must then hold a data
					// object; without one the exception is caught and the map keeps connect,
					// status and message.
					if (statuscode == 0) {
						int icon = dataJsonObject.optInt("money");
						String iconUrl = dataJsonObject.optString("anim_url");
						result.put("money", icon);
						result.put("anim", iconUrl);
						result.put("flower",
								dataJsonObject.optInt("flower"));
						result.put("flowernum",
								dataJsonObject.optInt("flower_user_num"));
						result.put("descr",
								dataJsonObject.optString("descr"));
						result.put("flower_verify_time",
								dataJsonObject.optInt("flower_verify_time"));
						result.put("event_cost",
								dataJsonObject.optInt("event_cost"));
						result.put("eventTypeId",
								dataJsonObject.optInt("eventTypeId"));
						result.put("eventSubtype",
								dataJsonObject.optString("eventSubtype"));
						result.put("flower_limit_num",
								dataJsonObject.optInt("flower_limit_num"));
						result.put("flower_url",
								dataJsonObject.optString("flower_url"));
						result.put("flower_grow_speed",
								dataJsonObject.optInt("flower_grow_speed"));
						result.put("free_flowerid",
								dataJsonObject.optInt("free_flowerid"));
						// gift_list is optional; the key is added only when the array has at least
						// one entry.
						JSONArray giftList = dataJsonObject
								.optJSONArray("gift_list");
						if (giftList != null && giftList.length() > 0) {
							// Groups the gifts by their tag, keeping the order in which tags first
							// appear in the reply.
							Map<String, ArrayList<ShopGift>> gList = new LinkedHashMap<String, ArrayList<ShopGift>>();
							for (int i = 0; i < giftList.length(); i++) {
								JSONObject jobj = giftList.optJSONObject(i);
								String key = jobj.optString("tag");
								ArrayList<ShopGift> map = ShopGift
										.parseGifts(key, jobj);
								// A tag repeated later replaces the earlier list for that tag,
								// while the LinkedHashMap keeps the tag at its first position.
								gList.put(key, map);
							}
							result.put("gift_list", gList);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the session check also runs after a caught exception, on whatever
		// the map holds by then.
		result = checkSessionExpired(result,
				ShowSelfApp.getInstance());
		return result;
	}

	public HashMap<Object, Object> getUserAlbum(int targetUid, int type, int sex, int startIndex,
			int recordNum, Context context) {
		// Reads an album of photos and media. targetUid goes under fuid only when positive, and
		// sex goes under gender only together with a positive type.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			// A uid of 0 or less leaves fuid out.
			if(targetUid > 0)
				datapObject.put("fuid", targetUid);
			// type and gender are sent together or not at all; a type of 0 or less sends neither.
			if (type > 0) {
				datapObject.put("type", type);
				datapObject.put("gender",sex);
			}
			datapObject.put("startindex", startIndex);
			datapObject.put("recordnum", recordNum);
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("getUserAlbumWithUid:requestdate",
					requestString);
			String url = buildUrlWithSkey(NetConfig.AlbumPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getUserAlbumWithUid:responseString",
					responseString);
			if (null != responseString) {
				result = ResponseParser.parseAlbumAndMedia(responseString);
				// The requested type is copied into the parsed map for the caller.
				result.put("type",type);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<Object, Object> getFriendsWithUid(int uid, int type, int startIndex,
			int recordNum, Context context) {
		// Lists friends of uid, sent as fuid, with type choosing the list and startIndex and
		// recordNum the page.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();

			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("startindex", startIndex);
			datapObject.put("recordnum", recordNum);
			datapObject.put("type", type);
			datapObject.put("fuid", uid);
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("getFriendsWithUid:requestdate",
					requestString);
			String url = buildUrlWithSkey(NetConfig.FriendListPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getFriendsWithUid:responseString",
					responseString);
			if (null != responseString) {
				result = ResponseParser.parseFriends(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 聊天界面发送礼物
	public HashMap<Object, Object> sendChatGift(int fuid, int giftCount, int giftTplId, int hpValue, String tag) {
		// Sends a gift in chat, outside any room. result is replaced by the parser's map when
		// there is a reply; without one the empty starting map comes back, not null.
		HashMap<Object, Object> result = new HashMap<Object, Object>();
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			// A null tag leaves category out.
			if (tag != null)
				datapObject.put("category", tag);
			datapObject.put("fuid", fuid);
			// giftCount is sent under gids, and a template id of 0 leaves gifttpl_id out.
			datapObject.put("gids", giftCount);
			if (0 != giftTplId) {
				datapObject.put("gifttpl_id", giftTplId);
			}

			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();

			AppLog.logInfo("sendChatGift req", requestString);
			String url = buildUrlWithSkey("serv_sendgiftwithoutroom.php");

			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("sendChatGift resp", responseString);
			if (null != responseString) {
				// giftCount and hpValue are passed to the parser too; hpValue is not sent to the
				// server at all.
				result = ResponseParser.parseGiftLottery(responseString, giftCount, hpValue);
			}
			result = checkSessionExpired(result,
					ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<Object, Object> replyPhotoComment(int type, int rid, int fuid,
			int authorId, String authorName, int destUid, String destName,
			String comment, Context context) {
		// Replies to a comment on an album photo. The arguments map to keys as authorId to auid,
		// authorName to anickname, destUid to buid, destName to bnickname and comment to note; rid
		// and type pick the photo.
		HashMap<Object, Object> result = null;
		// 回复用户相册里的评论
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();

			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("fuid", fuid);
			datapObject.put("rid", rid);
			datapObject.put("type", type);
			datapObject.put("auid", authorId);
			datapObject.put("anickname", authorName);
			datapObject.put("buid", destUid);
			datapObject.put("bnickname", destName);
			datapObject.put("note", comment);
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("replyPhotoComment:requestdate",
					requestString);
			String url = buildUrlWithSkey(NetConfig.CommentAlbumPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("replyPhotoComment:responseString",
					responseString);
			if (null != responseString) {
				result = ResponseParser.parseEventResult(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<Object, Object> enterShowRoom(int roomId, int start_show ,int replay_id , int type , String greetings,
			Context context) {
		// Enters a room and returns the parsed room info. start_show and greetings are always
		// sent; type and replay_id only when not 0.
		HashMap<Object, Object> result = null;
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();

			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("roomid", roomId);
			// A null greetings removes the key, because JSONObject.put with a null value drops the
			// mapping.
			datapObject.put("greetings", greetings);
			datapObject.put("start_show", start_show);
			// 0 means absent for both type and replay_id.
			if(type != 0 )
				datapObject.put("type", type);
			if(replay_id != 0)
				datapObject.put("replay_id", replay_id);

			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();

			AppLog.logInfo("enterShowRoom req", requestString);
			String url = buildUrlWithSkey("serv_enterroom_shall.php");

			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("enterShowRoom resp", responseString);
			if (null != responseString) {
				// The reply is written again at error level, so it shows up even when info logging
				// is off.
				AppLog.logError("enterShowRoom resp", responseString);
				result = ResponseParser.parseRoomInfo(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 充值（充值卡）
	public HashMap<Object, Object> rechargeWithCard(int uid, int ourOrderId,
			int cardType, int productId, String cardNo, String cardpw,
			int vip, int type, Context context) {
		// Pays with a card or other product. uid goes under fuid, ourOrderId under type, cardType
		// under category and productId under productid.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("fuid", uid);
			datapObject.put("type", ourOrderId);
			datapObject.put("category", cardType);
			datapObject.put("productid", productId);
			// type -1 leaves its key out, vip 0 leaves vip_productid out, and a null card number
			// or password leaves that key out.
			if(type != -1){
				datapObject.put("weixin", type);
			}
			if(vip != 0)
				datapObject.put("vip_productid", vip);
			if(cardNo != null){
				datapObject.put("cardno", cardNo);
			}
			if(cardpw != null){
				datapObject.put("password", cardpw);
			}

			requestObject.put("data", datapObject);

			// The logged copy replaces every occurrence of the card password with ***; the request
			// body itself keeps it.
			String requestString = requestObject.toString();
			// 日志中隐藏充值卡密码
			AppLog.logInfo("recharge:requestdate", (cardpw == null || cardpw.isEmpty()) ? requestString : requestString.replace(cardpw, "***"));
			String url;
				// Unlike rechargeWithChannel this uses buildUrlWithSkey, so the query carries only
				// skeyver and is_android.
				url = buildUrlWithSkey(NetConfig.AndroidRechargePath);

			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("recharge:responseString", responseString);
			if (null != responseString) {
				AppLog.logInfo("打印充值的返回值", responseString);
				result = ResponseParser
						.parsePayResult(responseString);
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
	public HashMap<Object, Object> updateFriendship(int uid, int type, int del,
			int mutualFlag, boolean addLoveGuideMsg, Context context) {
		// Follows or unfollows a user. uid goes under fuid, type under type and del under
		// subscribe; mutualFlag and addLoveGuideMsg are never sent and are only echoed into the
		// result.
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("fuid", uid);
			datapObject.put("type", type);
			datapObject.put("subscribe", del);
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("updateFriendship:requestdate", requestString);
			// Uses the legacy friendship path; setMessage posts to UpdateFriendshipPath instead.
			String url = buildUrlWithSkey(NetConfig.UpdateFriendshipLegacyPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("updateFriendship:responseString", responseString);
			if (null != responseString) {
				// The request's own values are copied into the parsed map so the caller can act on
				// the reply without keeping them; mutualFlag is stored as
				// ifShowSubscriptionDialog.
				result = ResponseParser.parseEventResult(responseString);
				result.put("type", type);
				result.put("fuid", uid);
				result.put("subscribe", del);
				result.put("ifShowSubscriptionDialog", mutualFlag);
				result.put("addLoveGuideMsg",addLoveGuideMsg);
				
				// A separate try, so a reply that cannot be read here still leaves the event
				// result and the copied values in place.
				try {
					JSONObject jObj = new JSONObject(responseString);
					JSONObject dataJsonObject = jObj
							.optJSONObject("data");
					// isAnchor is read from the data object when there is one.
					if (dataJsonObject != null) {
						int isAnchor = dataJsonObject.optInt("isAnchor");
						result.put("isAnchor", isAnchor);
					}
					
					// Defaults isAnchor to 0, so callers can always unbox it.
					if (result.get("isAnchor") == null) {
						result.put("isAnchor", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			result = checkSessionExpired(result, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
    // 获取歌曲列表
  	public HashMap<Object, Object> getSongList(int roomId ,int startIndex, int recordNum,
  			Context context) {
  		// Lists the songs offered in a room, page by page.
  		HashMap<Object, Object> result = null;
  		// post方式请求
  		JSONObject requestObject = new JSONObject();
  		try {
  			JSONObject datapObject = new JSONObject();
  			addCommonParams(datapObject, true, true, true, context);
  			datapObject.put("roomid", roomId);
  			datapObject.put("startindex", startIndex);
  			datapObject.put("recordnum", recordNum);
  			requestObject.put("data", datapObject);

  			String requestString = requestObject.toString();
  			AppLog.logInfo("getSongList:requestdate", requestString);
  			// Goes through buildUrl, so this service path gets the access token and version fields
  			// in its query.
  			String url = buildUrl("coreservice/adminAnchorSong/song/getSongListByRoomid.do");
  			String responseString = HttpHelper.postForm(url, requestString);
  			AppLog.logInfo("getSongList:responseString", responseString);
  			if (null != responseString) {
  				result = ResponseParser.parsePointSongs(responseString);
  			}
  			result = checkSessionExpired(result, context);
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		return result;
  	}

    /**
     * Reads the packets of one red-packet game with a JSON POST. uid goes in the body, while
     * roomId, packetGameId and type go into the URL. The ids become path segments, for example
     * rooms/3/packetgames/8/packets.
     */
    public HashMap<Object, Object> getChatGiftInfo(int uid, int packetGameId, int roomId, String type) {
        // The map is used as the query, so type arrives as a URL parameter rather than in the
        // body.
        HashMap<Object, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap=null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, ShowSelfApp.getInstance());
            body.put("uid", uid);
            jsonObject.put("data", body);
            String postData = jsonObject.toString();
            AppLog.logInfo("getChatGiftInfo req", postData);
            map.put("type",type);
            String url = buildUrlWithParams(String.format("v2/games/redpacket/rooms/%s/packetgames/%s/packets", roomId + "", packetGameId + ""), map);
            // Sent as a JSON body with application/json instead of a form post.
            String responseString = HttpHelper.postBody(url, postData, "application/json", false);
            AppLog.logInfo("getChatGiftInfo resp", responseString);
            if (responseString != null)
                hashMap=RedPacketGameParser.parseResponse(responseString);
            // Runs even when the reply was null, and then returns null.
            hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Replies to a comment on an activity: aid picks the activity, fuid its owner, and auid,
     * anickname, buid and bnickname name the two users of the reply.
     */
    public HashMap<Object, Object> replyActivityComment(int aid, int fuid, int auid, String anickname, int buid, String bnickname, String note, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("fuid", fuid);
            body.put("aid", aid);
            body.put("auid", auid);
            body.put("anickname", anickname);
            body.put("buid", buid);
            body.put("bnickname", bnickname);
            body.put("note", note);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("replyActivityComment:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.CommentActPath), reqData);
            AppLog.logInfo("replyActivityComment:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseEventResult(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Reads system messages for a user. type is both sent and used to choose the parser.
     */
    public HashMap<Object, Object> getSystemNewsWithFuid(int uid, int startindex, int recordnum, String type, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("fuid", uid);
            body.put("type", type);
            body.put("startindex", startindex);
            body.put("recordnum", recordnum);

            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("getSystemNewsWithFuid:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetSysNotifPath), reqData);
            AppLog.logInfo("getSystemNewsWithFuid:responseString", responseString);
            if (responseString != null) {
                // Only system and glory are parsed; any other type leaves hashMap null, so the
                // method returns null even when the server answered.
                if ("system".equals(type)) {
                    hashMap = ResponseParser.parseSystemInfos(responseString);
                } else if ("glory".equals(type)) {
                    hashMap = ResponseParser.parseSystemItems(responseString);
                }

            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Sends a room interaction such as a privilege action. Only roomid, def_anonymous and action
     * are always sent; the rest depends on marker values.
     */
    public HashMap<Object, Object> sendPrivilegeRequest(int roomId, int fuid, int action, String note, String note1, int flag,int gameId, int def_anonymous,int pd, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("roomid", roomId);
            body.put("def_anonymous", def_anonymous);
            // fuid 0 leaves fuid out; pd is sent only when it equals 7; null notes, flag -1 and a
            // gameId of 0 or less are left out too.
            if (fuid != 0) {
                body.put("fuid", fuid);
            }
            if(pd==7)
                body.put("pd", pd);
            body.put("action", action);
            if (note != null) {
                body.put("note", note);
            }
            if(note1 != null) {
                body.put("note1", note1);
            }
            if (flag != -1) {
                body.put("flag", flag);
            }
            if (gameId > 0) {
                body.put("gameid", gameId);
            }
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            // Request and reply are logged at error level.
            AppLog.logError("sendPrivilegeRequest req", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey("serv_interact_shall.php"), reqData);
            AppLog.logError("sendPrivilegeRequest resp", responseString);
            if (responseString != null) {
                // action is passed to the parser as well, so the reply is read for the kind of
                // action sent; the session check runs only on a non-null parse.
                hashMap = ResponseParser.parseActionResult(responseString, action);
                if (hashMap != null)
                    hashMap = checkSessionExpired(hashMap, context);
            }

        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Fetches the text to share for an item. pid and roomId are left out when -1.
     */
    public HashMap<Object, Object> getShareContent(int type, int subtype, int pid, String target, String token, String anickname, String bnickname, String actName, int roomId) {
        JSONObject jsonObj = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject body = new JSONObject();
            // Uses the application context instead of a passed one.
            addCommonParams(body, true, true, true, ShowSelfApp.getInstance().getApplicationContext());
            body.put("type", type);
            body.put("subtype", subtype);
            if (pid != -1)
                body.put("pid", pid);
            body.put("target", target);
            // An empty or null token is replaced with an empty string, so the token key is always
            // present; put with null would drop the key.
            if (TextUtils.isEmpty(token))
                token = "";
            body.put("token", token);
            body.put("anickname", anickname);
            body.put("bnickname", bnickname);
            // actName gets the same treatment, keeping act_name always present, while a null
            // anickname or bnickname drops its key.
            if (TextUtils.isEmpty(actName))
                actName = "";
            body.put("act_name", actName);
            if (roomId != -1)
                body.put("roomid", roomId);
            jsonObj.put("data", body);
            String reqData = jsonObj.toString();
            AppLog.logInfo("getShareContent req", reqData);
            String respStr = HttpHelper.postForm(buildUrlWithSkey("serv_get_sharedetail.php"), reqData);
            AppLog.logInfo("getShareContent resp", respStr);
            if (respStr != null)
                map = ResponseParser.parseShareData(respStr);
            map = checkSessionExpired(map, ShowSelfApp.getInstance().getApplicationContext());
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return map;
    }

    /**
     * Reads a user's profile. uid goes under fuid only when positive, so 0 asks about the
     * logged-in user; type picks one of two paths.
     */
    public HashMap<Object, Object> getProfileWithUid(int uid, int type, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            if (uid > 0) {
                body.put("fuid", uid);
            }
            String url = "";
            // type 1 uses the profile-info path and type 2 the profile path; any other value
            // leaves the path empty, so the post goes to the bare API root.
            if (type == 1) {
                url = NetConfig.ProfileInfoPath;
            } else if (type == 2) {
                url = NetConfig.ProfilePath;
            }
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("getProfileWithUid:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(url), reqData);
            AppLog.logInfo("getProfileWithUid:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseUserPageInfo(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    public HashMap<Object, Object> getRechargeDialogState(int uid, int roomID, String saleKey) {
        // hashMap starts non-null and is filled by parseDataObject, so this method never returns
        // null.
        HashMap<Object, Object> hashMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        String reqData = null;
        try {
            JSONObject data = new JSONObject();
            // The session flag is false, so no sessionid is sent; the context is the
            // application's.
            addCommonParams(data, true, true, false, ShowSelfApp.getAppContext());
            data.put( "uid", uid);
            data.put("roomId", roomID);
            data.put("saleKey", saleKey);
            jsonObject.put("data", data);
            reqData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is posted through buildUrl, so the query carries the access token.
        String responseString = HttpHelper.postForm(buildUrl(NetConfig.SalesBuyPath), reqData);
        AppLog.logInfo("getRechargeDialogState resp", responseString);
        if (responseString != null) {
            // parseDataObject fills hashMap with the status fields and returns the data object,
            // which is stored under data only when present.
            JSONObject json = ResponseParser.parseDataObject(hashMap, responseString);
            if (json != null)
                hashMap.put("data", json);
        }
        hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
        return hashMap;
    }

    /**
     * Checks for a newer app version with a GET. nt, uid and version_str go into the query, in no
     * fixed order because a HashMap is used.
     */
    public HashMap<Object, Object> checkAppVersion(int nt, int uid, String version_str, Context context) {
        HashMap<Object, Object> param = new HashMap<>();
        param.put("nt", nt);
        param.put("uid", uid);
        param.put("version_str", version_str);
        String url = buildUrlWithParams(NetConfig.VersionInfoPath, param);
        // There is no try, so exceptions reach the caller.
        String respStr = HttpHelper.httpGet(url);
        AppLog.logInfo("feedBackAndCheckVersion:responseString", respStr);
        HashMap<Object, Object> hashMap = null;
        if (respStr != null) {
            hashMap = ResponseParser.parseRawData(respStr);
        }
        hashMap = checkSessionExpired(hashMap, context);
        return hashMap;
    }

    /**
     * Orders a song in a room, either by catalog id or by name.
     */
    public HashMap<Object, Object> userPointSong(int roomId, int uid, String nickname, String pointName, int songId, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("roomid", roomId);
            body.put("uid", uid);
            body.put("nickname", nickname);
            // songId -1 sends pointName for a song that is not in the list; any other value sends
            // songId and leaves the name out.
            if (songId == -1)
                body.put("pointName", pointName);
            else
                body.put("songId", songId);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logError("userPointSong:requestdate", reqData);
            // Request and reply are logged at error level.
            String respStr = HttpHelper.postForm(buildUrl("coreservice/custAnchorSong/song/custPointSong.do"), reqData);
            AppLog.logError("userPointSong:responseString", respStr);
            if (respStr != null) {
                // This parser takes the context as well as the reply.
                hashMap = ResponseParser.parseBalanceResult(respStr, context);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Sets the user's push switch; isRecStreamMsg is sent as push_switch.
     */
    public HashMap<Object, Object> setMessageAll(int isRecStreamMsg, Context context) {
        JSONObject jsonObject = new JSONObject();

        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("push_switch", isRecStreamMsg);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("setMessageAll:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UpdatePushSwitchPath), reqData);
            AppLog.logInfo("setMessageAll:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseStatusOnly(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Places an order for a product. fuid and actid are boxed so null can mean absent; money 0 is
     * left out.
     */
    public HashMap<Object, Object> orderProductWithPid(int pid, Integer fuid, Integer actid, int money, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("productid", pid);
            if (fuid != null) {
                body.put("fuid", fuid.intValue());
            }
            if (actid != null) {
                body.put("actid", actid.intValue());
            }
            if (money != 0)
                body.put("money", money);
            // status is always sent as 0.
            body.put("status", 0);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("orderProductWithPid:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.OrderPath), reqData);
            AppLog.logInfo("orderProductWithPid:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseEventResult(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Searches rooms by type, name or number. startIndex, recordNum and category of -1 are left
     * out, as is an empty roomName.
     */
    public HashMap<Object, Object> searchShowRooms(int category, String roomName, int startIndex, int recordNum, int roomNo, boolean isNor) {

        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, ShowSelfApp.getInstance());
            if (startIndex != -1) {
                body.put("startindex", startIndex);
            }
            if (recordNum != -1) {
                body.put("recordnum", recordNum);
            }
            if (category != -1) {
                body.put("type", category);
            }
            if (!TextUtils.isEmpty(roomName)) {
                body.put("keyword", roomName);
            }
            // The room number is sent as uid only when isNor is false and the number is not 0.
            if (!isNor && roomNo != 0) {
                body.put("uid", roomNo);
            }
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("searchShowRooms req", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey("serv_searchroom_shall.php"), reqData);
            AppLog.logInfo("searchShowRooms resp", responseString);
            String listKey;
            // isNor also selects which list the parser reads: rooms for the plain search,
            // recommend_rooms otherwise.
            if (isNor) {
                listKey = "rooms";
            } else {
                listKey = "recommend_rooms";
            }
            if (responseString != null) {
                hashMap = ResponseParser.parseRoomsResult(responseString, listKey);
            }
            hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Lists users who interacted with fuid; type, a string, selects the list.
     */
    public HashMap<Object, Object> getMemberListWithUid(int fuid, String type, int startindex, int recordnum, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("startindex", startindex);
            body.put("recordnum", recordnum);
            body.put("type", type);
            body.put("fuid", fuid);
            jsonObject.put("data", body);

            String reqData = jsonObject.toString();
            AppLog.logInfo("getMemberListWithUid:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetInteractUsersPath), reqData);
            AppLog.logInfo("getMemberListWithUid:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseFriends(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Reports a finished external payment to the deduct endpoint, forwarding each argument under
     * its own key: orderId as orderid, retCode as retcode, sessionid as sessionId, plus the wallet
     * fields, amount and product.
     */
    public HashMap<Object, Object> tencentDeduct(int fuid, String orderId, int retCode, String sessionid, int flag, String sessionType, String openid, String openkey, String pf, String pfkey, String paytoken, int amt, int productid, int isqquser, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("fuid", fuid);
            body.put("orderid", orderId);
            body.put("retcode", retCode);
            body.put("sessionId", sessionid);
            body.put("sessionType", sessionType);
            body.put("openid", openid);
            body.put("openkey", openkey);
            body.put("pf", pf);
            body.put("productid", productid);
            body.put("pfkey", pfkey);
            body.put("paytoken", paytoken);
            body.put("amt", amt);
            body.put("isqquser", isqquser);
            body.put("flag", flag);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("tencentDeduct:requestdate", reqData);
            // Goes through buildUrl, so the access token is in the query as well.
            String responseString = HttpHelper.postForm(buildUrl("coreservice/system/qqPayment/deduct.do"), reqData);
            AppLog.logInfo("tencentDeduct:responseString", responseString);
            if (responseString != null) {
                AppLog.logInfo("打印充值的返回值", responseString);
                hashMap = ResponseParser.parseDeductResult(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Gives gifts to a user. giftIds is a string sent under gids; type 0 and identityID 0 are left
     * out, and identityID is sent as category.
     */
    public HashMap<Object, Object> giveGiftWithFuid(int fuid, String giftIds, int type, String note, Context context,int identityID) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("fuid", fuid);
            if(type != 0) {
                body.put("type", type);
            }
            if (identityID != 0){
                body.put("category", identityID);
            }
            body.put("gids", giftIds);
            body.put("note", note);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("giveGiftWithFuid:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GiveGiftsPath), reqData);
            AppLog.logInfo("giveGiftWithFuid:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseEventResult(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Uploads a chat picture to a REST path built from uid, then returns the parsed image URLs
     * together with the caller's messageInfo and newHandle.
     */
    public HashMap<Object, Object> uploadPhoto(int uid, String path, Context context, RoomInfo messageInfo, boolean newHandle) {
        HashMap<Object, Object> hashMap = null;
        try {
            File imgFile = null;
            if (null != path) {
                imgFile = new File(path);
                // Whether the file exists is only logged; a missing file is still handed to the
                // upload.
                if (imgFile.exists()) {
                    AppLog.logInfo("audio.isexit()------------>", "true" + path);
                }
            }
            HashMap<Object, Object> param = new HashMap<Object, Object>();
            // platform and isCheckDisable travel in the query with fixed values.
            param.put("platform", 5);
            param.put("isCheckDisable", false);
            // UploadMsgPicPath is a format template and uid fills its placeholder.
            String url = buildUrlWithParams(String.format(NetConfig.UploadMsgPicPath, uid), param);

            // The file is sent in the form field image.
            String responseString = HttpHelper.uploadFile(url, imgFile, "image");
            AppLog.logInfo("uploadPhoto:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseImageUrls(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
            // messageInfo and newHandle are attached after the session check so the caller's
            // handler gets back the message this upload belongs to.
            if (hashMap != null) {
                hashMap.put("messageInfo", messageInfo);
                hashMap.put("newHandle", newHandle);
            }
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Sends an interaction on an object. type is a string; note null, fuid of 0 or less and
     * productId 0 are left out.
     */
    public HashMap<Object, Object> interactWithObjectid(int objectId, String type, String note, int showid, int fuid, int productId, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("objectid", objectId);
            body.put("type", type);
            if (note != null) {
                body.put("note", note);
            }
            if (fuid > 0) {
                body.put("fuid", fuid);
            }
            if (productId != 0) {
                body.put("productid", productId);
            }
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("interactWithObjectid:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.InteractLegacyPath), reqData);
            AppLog.logInfo("interactWithObjectid:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseEventResult(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Logs in through a third-party account; type picks the account kind and the endpoint. On
     * success the id is stored on currentUser under the field for that kind, and the user is
     * saved.
     */
    public HashMap<Object, Object> loginWithWeibo(int type, String sinaid, String token, long expiretime,
                                                  String nickname, String gender, String figureurl_2, int roomId, Context context) {
        // Resets the API URL to the base one before any URL is built, because buildUrlWithSkey
        // starts from the current API URL.
        EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            // The session flag is false, so no sessionid is sent with a login.
            addCommonParams(body, true, true, false, context);
            body.put("type", type);
            // roomId is sent with every login type.
            body.put("roomid", roomId);

            // Stays null for a type none of the cases handles; buildUrlWithSkey then skips the
            // path and posts to the API root.
            String spath = null;
            // Types 1, 2 and 3 prefix sinaid with a fixed tag for their account kind; 5, 7 and 8
            // send sinaid as is. Only type 2 also sends nickname, gender and the avatar URL.
            switch (type) {
                //新浪
                case 1:
                    body.put("account", "sina" + sinaid);
                    spath = NetConfig.LoginWeiboPath;
                    break;
                //QQ登录
                case 2:
                    body.put("account", "qq" + sinaid);
                    body.put("nickname", nickname);
                    body.put("gender", gender);
                    body.put("figureurl_2", figureurl_2);
                    spath = NetConfig.LoginQqPath;
                    break;
                //人人登录
                case 3:
                    body.put("account", "renren" + sinaid);
                    spath = NetConfig.LoginRenrenPath;
                    break;
                case 5:
                    body.put("account", sinaid);
                    spath = NetConfig.LoginWeixinPath;
                    break;
                case 7:
                    body.put("account", sinaid);
                    spath = NetConfig.LoginCmpPath;
                    break;
                case 8:
                    body.put("account", sinaid);
                    spath = NetConfig.LoginDypnsPath;
                    break;
            }
            // token_expire and token are sent for every type.
            body.put("token_expire", expiretime);
            body.put("token", token);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("loginWithWeibo:requestString", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(spath), reqData);
            AppLog.logInfo("loginWithWeibo:responseString", responseString);
            // login parses the reply; type, sinaid, the token and the expiry as text fill its
            // remaining arguments, and sinaid becomes the stored login name.
            hashMap = login(responseString, type, sinaid, null, token, String.valueOf(expiretime), context);
            // The ids are stored only when the status is 0 and login has set currentUser with
            // login info. Comparing with Integer.valueOf(0) avoids unboxing a missing status.
            if (hashMap != null && Integer.valueOf(0).equals(hashMap.get(NetConfig.StatusCodeKey))
                    && currentUser != null && currentUser.getLoginInfo() != null) {
                // Each type stores sinaid in its own field; 5 stores it as the phone, and 7 stores
                // nothing here.
                switch (type) {
                    case 1:
                        currentUser.setSinaId(sinaid);
                        break;
                    case 2:
                        currentUser.setQqId(sinaid);
                        break;
                    case 3:
                        currentUser.setRenrenId(sinaid);
                        break;
                    case 5:
                        currentUser.setPhone(sinaid);
                        break;
                    // Type 8 saves the msisdn from the reply as a third-party login only when the
                    // reply has a non-empty one.
                    case 8:
                        // 保存登录信息(server返回的)
                        if (hashMap.containsKey("msisdn") && !StringUtils.isEmptyString((String) hashMap.get("msisdn"))) {
                            String msisdn = (String) hashMap.get("msisdn");
                            UserLoginPrefs.getInstance().setThirdPartyLogin(8, msisdn, token, "");
                        }
                        break;
                }
                // Login type and token are set for every successful type before the user is saved.
                currentUser.setLoginType(type);
                currentUser.setToken(token);

                // Persists currentUser with the ids just set.
                PreferenceUtils.saveUser(context, currentUser);
            }
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Sends feedback text with the app version; type, version and note go under type, currver and
     * note, and the reply is read as version info.
     */
    public HashMap<Object, Object> submitFeedback(int type, String version, String note, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("type", type);
            body.put("currver", version);
            body.put("note", note);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("feedBackAndCheckVersion:requestdate", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SysSetupPath), reqData);
            AppLog.logInfo("feedBackAndCheckVersion:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseAppVersion(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Creates or edits a family, with an optional poster and medal image. Boxed arguments and null
     * strings are left out; request_type is always sent.
     */
    public HashMap<Object, Object> uploadFamily(int request_type, String family_name, String family_introduction, Integer family_id, Integer image_type, Integer family_class, String family_notice, String posterPath, String medalPath, Context context) {
        JSONObject json = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("request_type", request_type);
            if (family_name != null)
                body.put("family_name", family_name);
            if (family_introduction != null)
                body.put("family_introduction", family_introduction);
            if (family_id != null)
                body.put("family_id", family_id.intValue());
            if (image_type != null)
                body.put("image_type", image_type.intValue());
            // family_class is sent under family_curr_class.
            if (family_class != null)
                body.put("family_curr_class", family_class.intValue());
            if (family_notice != null)
                body.put("family_notice", family_notice);
            // Each file is built only from a non-null path; a null File is passed to the upload
            // for a missing one.
            File poster = null, medal = null;
            if (posterPath != null) {
                poster = new File(posterPath);
            }
            if (medalPath != null) {
                medal = new File(medalPath);
            }
            json.put("data", body);
            AppLog.logInfo("cmupFamily req", json.toString());
            // The JSON goes with the two files, under the fields poster and medal.
            String responseString = HttpHelper.uploadFilesMultipart(buildUrlWithSkey(NetConfig.EditFamilyPath), poster, medal, json.toString(), "poster", "medal");
            AppLog.logInfo("cmupFamily resp", responseString);
            // An empty reply is skipped like a null one.
            if (!TextUtils.isEmpty(responseString)) {
                hashMap = ResponseParser.parseFamilyClass(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return hashMap;
    }

    public HashMap<Object, Object> requestStub(int id, String addr, String funcName, String bodyStr, int method, Context context) {
        return null;
    }

    public HashMap<Object, Object> requestStubExtended(int id, String addr, String funcName, String bodyStr, int method, String jsonExStr, String cookieStr, Context context) {
        return null;
    }

    /**
     * Quick login without an account; resets the API URL first, like the other logins.
     */
    public HashMap<Object, Object> loginWithRapid(int type, String gender, String nickName, String locationFull, Context context) {
        EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("type", type);
            // Type 1 sends only the common fields; type 2 adds location, gender and nickname.
            // Other types send only type.
            switch (type) {
                case 1:
                    break;
                case 2:
                    body.put("location_full_str", locationFull);
                    body.put("gender", gender);
                    body.put("nickname", nickName);
                    break;
            }
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("loginWithRapid", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.RapidLoginPath), reqData);
            AppLog.logInfo("loginWithRapid", responseString);
            // The reply goes to the parser even when it is null, and this method does not pass the
            // result through checkSessionExpired.
            hashMap = ResponseParser.parseRapidLoginResult(responseString, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Reports how an upload of a photo or video ended. status 0 and an empty fail_descr are left
     * out.
     */
    public HashMap<Object, Object> uploadMediaStatus(int status, String fail_descr, String mediaId, boolean isVideo, Context context) {

        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            if (status != 0)
                body.put("status", status);
            if (!"".equals(fail_descr))
                body.put("fail_descr", fail_descr);
            // isVideo chooses the key for mediaId: vid for a video, mid otherwise.
            if (isVideo)
                body.put("vid", mediaId);
            else
                body.put("mid", mediaId);

            jsonObject.put("data", body);
            AppLog.logInfo("uploadMediaStatus req", jsonObject.toString());
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.ReportUploadMediaStatusPath), jsonObject.toString());
            AppLog.logInfo("uploadMediaStatus resp", responseString);
            if (!TextUtils.isEmpty(responseString)) {
                hashMap = ResponseParser.parseStatusCode(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return hashMap;
    } // 正在使用的用户数据
    
    public HashMap<Object,Object> setPushState(int rid, boolean receive_notif) {
        // ret starts as an empty map, so a null reply returns an empty map rather than null.
        HashMap<Object, Object> ret = new HashMap<Object, Object>();
    	JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        // Outside the try: addCommonParams catches its own exceptions.
        addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
		try {
			json.put("data", data);

			String body = json.toString();
			// The flag goes into the path's query as true or false. For rid 12 and true the path
			// is v2/rooms/12/pushStatus?pushStatus=true, and buildUrl then appends &skeyver=.
			String urlString = buildUrl("v2/rooms/" + rid + "/pushStatus?pushStatus=" + receive_notif);
			String pushInfo = HttpHelper.postForm(urlString, body);
			AppLog.logInfo("setPushState pushInfo", pushInfo);
			if (pushInfo != null) {
				// A reply equal to fail is recorded as connect 1 and not parsed.
				if (pushInfo.equals("fail")) { // 网络连接失败
					ret.put("connect", 1);
				} else { // 网络连接成功
					ret.put("connect", 0);
					JSONObject jsonobj = new JSONObject(pushInfo);
					JSONObject statusObj = jsonobj.optJSONObject(ResponseParser.statusKey);
					jsonobj.optJSONObject(ResponseParser.dataKey);
					if (statusObj != null) { // 处理返回的服务器错误代码和消息
						int statuscode = Integer.parseInt(statusObj.optString("statuscode"));
						String message = statusObj.optString("message");
						ret.put(NetConfig.StatusCodeKey, statuscode); // 服务器错误代码
						ret.put(NetConfig.MessageKey, message); // 服务器错误信息
					} else {
						// A reply without a status object returns null and skips the session
						// check.
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ret = checkSessionExpired(ret, ShowSelfApp.getInstance());
    	return ret;
    }
    
    /**
     * Logs the session out on the server and returns the parsed event result; it does not clear
     * currentUser itself.
     */
    public HashMap<Object,Object> logout(Context context) {
        JSONObject json = new JSONObject();
        HashMap<Object, Object> ret = null;
		try {
	        JSONObject data = new JSONObject();
	        addCommonParams(data, true, true, true, context);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("logout:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.LogoutPath), body);
			AppLog.logInfo("logout:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ret;
    }

	/**
	 * Lists payment products for a given operator, sent as opr_id. The parser mode 1 here differs
	 * from mode 2 in getRechargeValues.
	 */
	public HashMap<Object, Object> getSmsList(Context context, int operatormode) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("opr_id", operatormode);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getsmsLIST:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SmsPayProductsPath), body);
			AppLog.logInfo("getsmsLIST:responseString", resp);

			if (resp != null) {
				ret = ResponseParser.parseRechargeList(resp, 1);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Updates profile fields, an optional password and an optional avatar. Every written field
	 * name is gathered so the server receives data.field listing them, for example
	 * username,gender,pass.
	 */
	public HashMap<Object, Object> updateProfile(UserPageInfo uif, String password, String imagePath, String activities_tips, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			// Filled by putOptionalParam in call order.
			List<String> fields = new ArrayList<String>();
			// A null uif sends only the password, if one is given.
			if (uif != null) {
				putOptionalParam(data, fields, uif.getNickname(), 0, "username");
				putOptionalParam(data, fields, uif.getEmail(), 0, "email");
				putOptionalParam(data, fields, null, uif.getGender(), "gender");
				putOptionalParam(data, fields, uif.getTags(), 0, "tags");
				putOptionalParam(data, fields, uif.getIntro(), 0, "intro");
				putOptionalParam(data, fields, uif.getInterest(), 0, "interest");
				if (uif.getBirthday() != null)
					putOptionalParam(data, fields, null, (int) (uif.getBirthday().getTime() / 1000), "birthday");
				putOptionalParam(data, fields, uif.getOccupation(), 0, "occupation");
				putOptionalParam(data, fields, uif.getAffectivestatus(), 0, "affectivestatus"); // 婚恋状态
				putOptionalParam(data, fields, uif.getLocation(), 0, "location"); // 常居地
				putOptionalParam(data, fields, uif.getEducation(), 0, "education"); // 学历
				putOptionalParam(data, fields, uif.getMeasurements(), 0, "measurements"); // 三围
				putOptionalParam(data, fields, uif.getBloodtype(), 0, "bloodtype"); // 血型
				putOptionalParam(data, fields, null, uif.getWeight(), "weight"); // 体重
				putOptionalParam(data, fields, uif.getCompany(), 0, "company"); // 公司
				putOptionalParam(data, fields, uif.getSalary(), 0, "salary"); // 收入
				putOptionalParam(data, fields, uif.getSchool(), 0, "graduateschool"); // 学校
				putOptionalParam(data, fields, null, uif.getHeight(), "height"); // 身高
			}
			// A null password is skipped, so pass is sent only when changing it.
			putOptionalParam(data, fields, password, 0, "pass");

			// Joins the names with a trailing comma after each, for example username,gender,.
			StringBuffer sb_field = new StringBuffer();
			if (fields.size() > 0) {
				for (int i = 0; i < fields.size(); i++) {
					sb_field.append(fields.get(i));
					sb_field.append(",");
				}
			}
			File image = null;
			if (imagePath != null) {
				image = new File(imagePath);
				image.exists();
			}
			String str_field = sb_field.toString();
			// Drops that last comma, so username,gender, is sent as username,gender; an empty list
			// sends an empty string.
			data.put("field", str_field.length() > 0 ? str_field.substring(0, str_field.length() - 1) : str_field);
			// avatar_type is set only for a non-empty activities_tips.
			if (!TextUtils.isEmpty(activities_tips)) {
				data.put("avatar_type", activities_tips);
			}
			json.put("data", data);
			String body = json.toString();
			// The logged body has the password value masked.
			AppLog.logInfo("updateProfileWithUser:requestdate", maskSecret(body, password));
			String resp;
			// Uses a multipart upload only when the image exists; otherwise the same body goes as
			// a form post.
			if (imagePath != null && image.exists()) {
				resp = HttpHelper.uploadPhotoAndAudio(buildUrlWithSkey(NetConfig.UpdateProfilePath), image, null, body, "image", context);
			} else {
				resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UpdateProfilePath), body);
			}
			AppLog.logInfo("updateProfileWithUser:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseAvatarResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Lists followed rooms; a null type leaves the type key out, and the reply's rooms list is
	 * parsed.
	 */
	public HashMap<Object, Object> getFollowRoomList(Integer type, int startindex, int recordnum) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
			data.put("startindex", startindex);
			data.put("recordnum", recordnum);
			if (type != null)
				data.put("type", type);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getFllowRoomList req", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey("serv_get_shalllist.php"), body);
			AppLog.logInfo("getFllowRoomList resp", resp);
			if (resp != null) {
				ret = ResponseParser.parseRoomsResult(resp, "rooms");
			}
			ret = checkSessionExpired(ret, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Searches users by keyword; type is always 1 and subtype comes from the argument.
	 */
	public HashMap<Object, Object> searchUserWithKeyword(String keyword, int startindex, int recordnum, int subtype, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (keyword != null)
				data.put("keyword", keyword);
			data.put("startindex", startindex);
			data.put("recordnum", recordnum);
			data.put("type", 1);
			data.put("subtype", subtype);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("seachUserWithKeyword:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SearchUserPath), body);
			AppLog.logInfo("seachUserWithKeyword:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseFriends(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 私聊发送图片或媒体文件
	 */
	public HashMap<Object, Object> uploadMedia(String avatarFilePath, int type, int duration, Context context) {
		// Uploads an image or other media for a private chat; type picks the form field and
		// duration is sent only when not 0.
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			String filedname;
			// Type 1 uses the field image and every other type the field media.
			if (type == 1) {
				filedname = "image";
			} else {
				filedname = "media";
			}
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (duration != 0)
				data.put("duration", duration);
			// type -1 is left out of the body but still selects the media field above.
			if (type != -1)
				data.put("type", type);
			File file = null;
			if (avatarFilePath != null) {
				file = new File(avatarFilePath);
				if (file.exists()) {
					AppLog.logInfo("audio.isexit()------------>", "true" + avatarFilePath);
				}
			}

			json.put("data", data);
			String reqStr = json.toString();
			AppLog.logInfo("uploadPhoto:requestdate", reqStr);
			// A null path passes a null File to the upload.
			String resp = HttpHelper.uploadFileWithField(buildUrlWithSkey(NetConfig.UploadChatPath), file, reqStr, filedname);
			AppLog.logInfo("uploadPhoto:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseSmsMediaResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Lists system products of a category; act_id and roomid are left out when -1.
	 */
	public HashMap<Object, Object> getSystemProductWithType(String category, int startindex, int recordnum, String subcategory, int act_id,
			int roomid, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("category", category);
			data.put("startindex", startindex);
			data.put("recordnum", recordnum);
			data.put("subcategory", subcategory);
			if (act_id != -1) {
				data.put("act_id", act_id);
			}
			if (roomid != -1) {
				data.put("roomid", roomid);
			}
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getSystemProductWithType:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SysProductsPath), body);
			AppLog.logInfo("getSystemProductWithType:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseRechargeProducts(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Requests a verification code for mobile; country_id goes under country, and account only
	 * when not null.
	 */
	public HashMap<Object, Object> getIdentifyingCode(String mobile, int type, int country_id, String account, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			data.put("mobile", mobile);
			data.put("country", country_id);
			if (account != null) {
				data.put("account", account);
			}
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getIdentifyingCode:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetCodePath), body);
			AppLog.logInfo("getIdentifyingCode:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Activates a service; an empty or null type and a param1 of 0 are left out.
	 */
	public HashMap<Object, Object> activateSer(String type, int param1, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (type != null && !"".equals(type))
				data.put("type", type);
			if (param1 != 0)
				data.put("param1", param1);

			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("serActivate:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.ActivatePath), body);
			AppLog.logInfo("serActivate:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 此接口供校验绑定或解绑手机时的手机验证码用
	 */

	public HashMap<Object, Object> verifyPhoneCode(String mobile, int type, String code, Context context) {
		// Checks a code for binding or unbinding a phone number, using the id of the saved user.
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			// The user comes from preferences rather than currentUser, so this works after a
			// restart before currentUser is set.
			UserInfo u = PreferenceUtils.loadUser(context);
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			data.put("phone", mobile);
			data.put("code", code);
			data.put("userId", u.getUserId());
			json.put("data", data);
			String body = json.toString();
			String url;
			// type 1 posts to the bind path and any other value to the unbind path, each formatted
			// with the user id.
			if (type == 1) {
				url = buildUrl(String.format(NetConfig.BindMobilePath, Integer.valueOf(u.getUserId())));
			} else {
				url = buildUrl(String.format(NetConfig.UnbindMobilePath, Integer.valueOf(u.getUserId())));
			}
			String resp = HttpHelper.postForm(url, body);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Parses a login reply and, on status 0, installs the user. The first argument is the raw
	 * reply; callers pass portraitID and the later strings from their own values, and only
	 * loginname is stored.
	 */
	public HashMap<Object, Object> login(String pass, int portraitID, String loginname, String os_push, String fb_token, String tw_token, Context context) {
		HashMap<Object, Object> ret = null;
		// A null reply skips everything and returns null.
		if (pass != null) {
			ret = ResponseParser.parseLoginInfo(pass, context);
			if (ret == null) {
				return ret;
			} else if (((Integer) ret.get(NetConfig.StatusCodeKey)) != 0) {
				return ret;
			}
			// Marks the app as not launched before the new user is installed.
			ShowSelfApp.setAppLaunched(false);
			currentUser = (UserInfo) ret.get("loginresult");
			UserConfig config = UserConfig.getInstance();
			// Without an access token nothing is saved, although currentUser has already been
			// replaced.
			String file = currentUser.getAccessToken();
			if (file != null) {
				currentUser.setLoginName(loginname);
				// Poll interval is at least 15: a server value of 10 becomes 15, 30 stays 30.
				if (currentUser.getPollInterval() > 15) {
					config.setPollInterval(currentUser.getPollInterval());
				} else {
					config.setPollInterval(15);
				}
				// Poll count is at least 1: 0 becomes 1, 3 stays 3.
				if (currentUser.getPollCount() >= 1) {
					config.setPollCount(currentUser.getPollCount());
				} else {
					config.setPollCount(1);
				}
				// The server host and port are copied only together, when the host is set and the
				// port is positive.
				if (currentUser.getServerHost() != null && currentUser.getServerPort() > 0) {
					config.setServerHost(currentUser.getServerHost());
					config.setServerPort(currentUser.getServerPort());
				}
				// System info is saved before the user.
				PreferenceUtils.saveSystemInfo(context, config);
				PreferenceUtils.saveUser(context, currentUser);
			}
		}

		return ret;
	}

	/**
	 * 获取充值结果
	 */
	public HashMap<Object, Object> getRechargeResult(String orderid, Context context) {
		// Asks for the result of a payment by orderid and returns the parsed message.
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("orderid", orderid);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getRechargeResult:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.RechargeResultPath), body);
			AppLog.logInfo("getRechargeResult:responseString", resp);
			if (resp != null) {
				AppLog.logInfo("打印充值结果的返回值", resp);
				ret = ResponseParser.parseRetMessage(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Uploads a photo with optional audio to an album. tags, note, aid -1 and type -1 are left
	 * out; duration is always sent.
	 */
	public HashMap<Object, Object> uploadMediaWithTags(String note, String avatarFilePath, int aid, int type, String tags, String audioPath, int audioDuration, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (tags != null)
				data.put("tags", tags);
			data.put("duration", audioDuration);
			if (aid != -1)
				data.put("aid", aid);
			if (type != -1)
				data.put("type", type);
			if (note != null)
				data.put("note", note);
			// The image path is used without a null check, so a null path throws here and the
			// method returns null.
			File image = new File(avatarFilePath);
			if (image.exists()) {
				AppLog.logInfo("pic.isexit()------------>", "true");
			}
			// Audio is optional; a null path passes a null File.
			File audio = null;
			if (audioPath != null) {
				audio = new File(audioPath);
				if (audio.exists()) {
					AppLog.logInfo("audio.isexit()------------>", "true" + audioPath);
				}
			}

			json.put("data", data);
			String reqStr = json.toString();
			AppLog.logInfo("uploadPhoto:requestdate", reqStr);
			// The image goes in the field image next to the audio.
			String resp = HttpHelper.uploadPhotoAndAudio(buildUrlWithSkey(NetConfig.UploadPhotoPath), image, audio, reqStr, "image", context);
			AppLog.logInfo("uploadPhoto:responseString", resp);
			AppLog.logInfo("上传图片", resp);
			if (resp != null) {
				ret = ResponseParser.parsePhotoResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Publishes a recorded voice post to an album: the album upload of uploadMediaWithTags, with
	 * the audio as its only file.
	 */
	public HashMap<Object, Object> publishAudio(int aid, String tags, String note, String audioPath, int duration, Context context) {
		// Passes no vid and no image, so publishMedia sends only the audio, under the field audio.
		return publishMedia(aid, tags, note, duration, null, null, audioPath, "audio", context);
	}

	/**
	 * Publishes a video and its cover image to an album; vid, the id of a video the server already
	 * holds, is sent only when not empty.
	 */
	public HashMap<Object, Object> publishVideo(int aid, String tags, String note, String videoPath, int duration, String imagePath, String vid, Context context) {
		// Passes vid and the cover image through and sends the video under the field video.
		return publishMedia(aid, tags, note, duration, vid, imagePath, videoPath, "video", context);
	}

	/**
	 * Shared body of publishAudio and publishVideo: builds album fields, then sends an optional
	 * image and an optional media file with the JSON in one multipart post.
	 */
	private HashMap<Object, Object> publishMedia(int aid, String tags, String note, int duration, String vid, String imagePath, String mediaPath, String mediaField, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			if (tags != null)
				data.put("tags", tags);
			// duration is always sent, even when 0.
			data.put("duration", duration);
			if (aid != -1)
				data.put("aid", aid);
			if (note != null)
				data.put("note", note);
			// An empty or null vid is left out.
			if (!TextUtils.isEmpty(vid))
				data.put("vid", vid);
			json.put("data", data);
			String reqStr = json.toString();
			AppLog.logInfo("publishMedia:requestdate", reqStr);
			// A null path gives a null File, which is passed to the upload as is.
			File image = imagePath != null ? new File(imagePath) : null;
			File media = mediaPath != null ? new File(mediaPath) : null;
			// mediaField names the second part, audio or video.
			String resp = HttpHelper.uploadFilesMultipart(buildUrlWithSkey(NetConfig.UploadPhotoPath), image, media, reqStr, "image", mediaField);
			AppLog.logInfo("publishMedia:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parsePhotoResult(resp);
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Asks whether an account is free. The session flag is false, and the result skips
	 * checkSessionExpired.
	 */
	public HashMap<Object, Object> checkAccountOnly(String account, String type, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, false, context);
			data.put("key", account);
			data.put("type", type);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("checkAccountOnly:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.VerifyAccountPath), body);
			AppLog.logInfo("checkAccountOnly:responseString", resp);
			if (resp != null) {

				ret = ResponseParser.parseEventResult(resp);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Changes the password during quick login; resets the API URL first.
	 */
	public HashMap<Object, Object> loginWithRapidChange(String account, String token, String pass, Context context) {
		EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			// The token argument is sent under password and pass under token; both values are
			// masked in the log.
			data.put("account", account);
			data.put("password", token);
			data.put("token", pass);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("loginWithRapidChange", maskSecret(maskSecret(body, token), pass));
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.EditPasswordPath), body);
			AppLog.logInfo("loginWithRapidChange", resp);
			// The reply goes to the parser even when null, and the session check is skipped.
			ret = ResponseParser.parseStatusResult(resp, context);

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * 注册帐号
	 */
	public HashMap<Object, Object> registerAccount(String account, String pass, String type, String nickname, int gender, Date birthday, String filePath, String area, String referee_showid,
			int mCurrRoomNo, String promoCode, Context context) {
		// Registers an account with profile fields and an optional avatar. No session is sent; the
		// result is built here from the status object rather than by a ResponseParser method.
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, false, context);
			data.put("account", account);
			data.put("pass", pass);
			data.put("roomid", mCurrRoomNo);
			if (type != null)
				data.put("type", type);
			data.put("nickname", nickname);
			data.put("gender", gender);
			// promo_code is always put; a null promoCode removes the key.
			data.put("promo_code", promoCode);
			// The birthday goes out as whole seconds, so birthday must not be null.
			data.put("birthday", (int) (birthday.getTime() / 1000));
			if (area != null) {
				data.put("location_full_str", area);

			}
			// An empty referee_showid is left out.
			if (!TextUtils.isEmpty(referee_showid))
				data.put("referee_showid", referee_showid);
			File file = null;
			// A file is used only for a non-empty path, which also decides the upload form below.
			if (!TextUtils.isEmpty(filePath))
				file = new File(filePath);

			json.put("data", data);
			String reqStr = json.toString();
			// The logged body has the password value masked.
			AppLog.logInfo("registerAccount:requestdate", maskSecret(reqStr, pass));
			String resp;
			// Without a file the body goes as a form post; with one, as a multipart upload with
			// the image.
			if (file == null) {
				resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.RegMobilePath), reqStr);
			} else {
				resp = HttpHelper.uploadPhotoAndAudio(buildUrlWithSkey(NetConfig.RegMobilePath), file, null, reqStr, "image", context);
			}
			AppLog.logInfo("registerAccount:responseString", resp);
			ret = new HashMap<Object, Object>();
			// A reply equal to fail is recorded as connect 1 and not parsed.
			if (resp.equals("fail")) { // 网络连接失败
				ret.put("connect", 1);
			} else { // 网络连接成功
				ret.put("connect", 0);
				JSONObject jsonobj = new JSONObject(resp);
				JSONObject statusObj = jsonobj.optJSONObject("status");
				if (statusObj != null) { // 处理返回的服务器错误代码和消息
					int statuscode = Integer.parseInt(statusObj.optString("statuscode"));
					String message = statusObj.optString("message");
					ret.put(NetConfig.StatusCodeKey, statuscode); // 服务器错误代码
					ret.put(NetConfig.MessageKey, message); // 服务器错误信息
				} else {
					// A reply without status returns null.
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Checks a verification code yz for an account and mobile, with promo_code; no session is sent
	 * and the session check is skipped.
	 */
	public HashMap<Object, Object> checkPin(String account, String mobile, String yz, String promoCode, Context context) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, false, context);
			data.put("mobile", mobile);
			data.put("account", account);
			data.put("yz", yz);
			data.put("promo_code",promoCode);
			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("checkping:requestString", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.CheckCodePath), body);
			AppLog.logInfo("checkpin:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseEventResult(resp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Saves the rooms an anchor recommends. The body is a plain JSON object with showid and
	 * recommend, without common fields.
	 */
	public HashMap<Object, Object> setAnchorRecommendRoom(String showid, JSONObject recommendJson) {
		String urlString = buildUrl("v2/homepage/saveRecommendRoom");
		JSONObject obj = new JSONObject();
		HashMap<Object, Object> ret = null;
		try {
			obj.put("showid", showid);
			obj.put("recommend", recommendJson);
			// Sent as JSON through postBody with the flag true.
			String resp = HttpHelper.postBody(urlString, obj.toString(), "application/json", true);
			AppLog.logInfo("setAnchorRecommendRoom resp", resp);
			if (resp != null) {
				ret = ResponseParser.parseSuccessResult(resp);
			}
			ret = checkSessionExpired(ret, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * @param path
	 *            视频路径
	 */
	public HashMap<Object, Object> uploadVideo(String path, boolean compressed, Context context, RoomInfo messageInfo) {
		// Uploads a chat video and returns its URL with the caller's path, compressed flag and
		// messageInfo attached.
		HashMap<Object, Object> ret = null;
		try {
			File videoFile = null;
			if (path != null) {
				videoFile = new File(path);
			}

			HashMap<Object, Object> p = new HashMap<Object, Object>();
			// Only platform goes into the query.
			p.put("platform", 5);
			// Timestamps logged before and after the upload show how long it took.
			AppLog.logDebug("chatSendVideo", "---" + System.currentTimeMillis());
			// The file goes in the field videoStream; a null path sends a null File.
			String resp = HttpHelper.uploadFile(buildUrlWithParams(NetConfig.UploadMsgVideoPath, p), videoFile, "videoStream");
			AppLog.logDebug("chatSendVideo", "---" + System.currentTimeMillis());
			AppLog.logInfo("uploadVideo:responseString", resp);
			if (resp != null) {
				ret = ResponseParser.parseVideoUrl(resp);
				// The caller's values are attached only to a non-null parse.
				if (ret != null) {
					ret.put("videoPath", path);
					ret.put("compressed", compressed);
					ret.put("messageInfo", messageInfo);
				}
			}
			ret = checkSessionExpired(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Polls notifications and sync state for the current user. Returns nothing: the parsed map
	 * only goes to sendBroadcastOnCode, while the handler and first-call flag go to the parser.
	 */
	public void getNotifications(Date date, HashMap<Object, Object> param, Context context, Handler mainHandler, boolean isFrist) {
		JSONObject json = new JSONObject();
		HashMap<Object, Object> ret = null;

		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);

			UserLoginPrefs mInstance = UserLoginPrefs.getInstance();
			// The last notification time, sent as dateline after an int cast.
			long dateline = mInstance.getDateline();
			FoxMessageDao instance = FoxMessageDao.getInstance();
			// Loads the saved user when none is set, because the message store is keyed by user
			// id.
			if (currentUser == null) {
				currentUser = PreferenceUtils.loadUser(context);
			}
			// The id of the newest stored message, sent as foxid.
			int foxid = instance.getLastFoxMessageId(currentUser.getUserId());

			data.put("dateline", (int) dateline);
			data.put("last_sync_time", mInstance.getSyncTime());

			data.put("vip_current", mInstance.getVip());
			// The client's current time in seconds.
			data.put("c_dateline", System.currentTimeMillis() / 1000);
			data.put("resource_version", mInstance.getSysreplyVersion());

			data.put("foxid", foxid);
			// pushid is always 0 here.
			data.put("pushid", 0);// 推送消息的ID

			// Reports the stored permission counts: each entry becomes an object with fuid from
			// buid, type and num, in the order of the list.
			List<LeftPermissionEntry> permissions = instance.getVipNumInfoList(currentUser.getUserId());
			JSONArray jsonArray = new JSONArray();

			for (int i = 0; i < permissions.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				LeftPermissionEntry permission = permissions.get(i);
				jsonObject.put("fuid", permission.getBuid());
				jsonObject.put("type", permission.getType());
				jsonObject.put("num", permission.getNum());
				// Each object is placed at index i, so the array length equals the list size.
				jsonArray.put(i, jsonObject);

			}
			data.put("change", jsonArray);

			json.put("data", data);
			String body = json.toString();
			AppLog.logInfo("getNotifications:requestdate", body);
			String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetNotifPath), body);
			AppLog.logInfo("getNotifications:responseString", resp);

			// A null reply leaves ret null, which sendBroadcastOnCode ignores.
			if (resp != null) {
				ret = ResponseParser.parseSystemConfig(resp, context, mainHandler, isFrist);
			}
			sendBroadcastOnCode(ret, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the saved user's access token into a query map under accessToken; the user is read
	 * from preferences, not currentUser.
	 */
	public void putAccessToken(HashMap<Object, Object> param, Context context) {
		UserInfo user = PreferenceUtils.loadUser(context);
		param.put("accessToken", user.getAccessToken());
	}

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

			// Adds the fields every form request carries. The flags pick longitude, latitude and
			// the stored session id; device, channel and version fields are always added.
			try {
				// The whole block is in one try, so an exception part way leaves only the keys put
				// before it.
				AppInfo appInfo = PreferenceUtils.loadSystemInfo(context);
				// Position comes from the last values in AppPrefs, not from the request.
				if (isLon)
					jsonObject.put("longitude", AppPrefs.longitude);
				if (isLat)
					jsonObject.put("latitude", AppPrefs.latitude);
				// Login and registration calls pass false, so no sessionid is sent.
				if (isSession) {
					jsonObject.put("sessionid", PreferenceUtils.loadUser(context).getSessionId());
				}
				// The channel id is sent plain here, while the URL builders send it encrypted.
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
				// md5 is read from preferences with the context.
				jsonObject.put("md5", PreferenceUtils.getMd5(context));
				jsonObject.put("gd", appInfo.getGd());
				// nt is the network type reported for the given context.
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
		// Builds a URL on the current API URL with only skeyver and is_android in the query. For
		// path serv_x.php and skeyver 4 the result is api/serv_x.php?skeyver=4&is_android=1.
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
		// A path with its own query gets &skeyver=; otherwise ?skeyver= starts the query.
		if (stringBuffer.toString().contains("?"))
			stringBuffer.append("&skeyver=" + skey+"&is_android=1");
		else
			stringBuffer.append("?skeyver=" + skey+"&is_android=1");
		// Logs the API root, not the built URL.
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
		// Builds a URL on the server host with the caller's pairs, then ver, the encrypted channel
		// c and subver. For path v2/song/search and one pair searchTxt=a the result is
		// host/v2/song/search?searchTxt=a&ver=…&c=…&subver=….
		StringBuffer stringBuffer = new StringBuffer();
		// 加上基础路径
		stringBuffer.append(EnvConfig.getServerHost());
		// 加上分隔符
		stringBuffer.append("/");
		// 加上路径
		if (httpOrhttpsUrl != null) {
			// The separator is added right after the path, before any pair, so it is present even
			// when there are no pairs.
			stringBuffer.append(httpOrhttpsUrl);
			// 加上连接符号
			if (stringBuffer.toString().contains("?"))
				stringBuffer.append("&");
			else
				stringBuffer.append("?");
		}
		// 遍历参数
		Iterator iterator = paramsHashMap.entrySet().iterator();
		// count tells the last pair, which gets no trailing &: a=1 and b=2 give a=1&b=2.
		int count = 0;
		int paramsTotalCount = paramsHashMap.size();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// Pre-increment: the first pair compares 1 with the total.
			if (++count != paramsTotalCount) {
				stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
			} else {
				stringBuffer.append(entry.getKey() + "=" + entry.getValue());
			}
		}
		// Version comes from getVersionName, whereas buildUrl uses getVersion.
		String ver = AppInfo.getInstance().getVersionName();
		String channel = "";
		try {
			// Uses Utils.getCryptoKey, whereas buildUrl uses Utils.getCryptKey.
			channel = DesCrypto.encrypt(NetConfig.getChannelId(ShowSelfApp.getInstance().getApplicationContext()), Utils.getCryptoKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no pairs the text right after ? is ver=, so no & is needed; with pairs it joins
		// with &ver=.
		if(paramsTotalCount > 0){
			stringBuffer.append("&ver=" + ver + "&c=" + channel + "&subver=" + ver);
		}else {
			stringBuffer.append("ver=" + ver + "&c=" + channel + "&subver=" + ver);
		}
		AppLog.logInfo("hostaddress：", EnvConfig.CurrentApiUrl);
		return stringBuffer.toString();
	}

	/**
	 * Reads red-packet game settings with a GET; the access token is the only pair.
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
		// Lists room members with a GET; the room id goes into the path.
		HashMap<Object, Object> paramsHashMap = new HashMap<Object, Object>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		// The path keeps %d while the URL is built and is filled afterwards.
		String urlTemplate = buildUrlWithParams2("v2/rooms/%d/members/users", paramsHashMap);
		// roomid replaces the %d, for example v2/rooms/15/members/users.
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
	 * Sets whether a fans group is the default one, with a JSON body holding isDefault and the id
	 * in the path.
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
		// Lists rooms under a theme label with a GET; token, startindex and recordnum go in the
		// query.
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		HashMap<Object, Object> paramsHashMap = new HashMap<>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		paramsHashMap.put("startindex", startindex);
		paramsHashMap.put("recordnum", recordnum);
		// The label id becomes the last path segment.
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
		// Sends flowers in a room. Starts from an empty map, so a null reply returns an empty map
		// after the session check.
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		try {
			JSONObject jsonobject = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, ShowSelfApp.getInstance());
			jsonObject.put("roomid", gChatLeadroomid);
			jsonObject.put("fuid", gChatFid);
			jsonObject.put("gids", gChatSendGids);
			// The arguments map as gChatLeadroomid to roomid, gChatFid to fuid, gChatSendGids to
			// gids and gChatSendGnum to uid.
			jsonObject.put("uid", gChatSendGnum);
			jsonobject.put("data", jsonObject);
			String requestdate = jsonobject.toString();
			AppLog.logInfo("sendShowGift req", requestdate);
			// The %s in the path is filled after buildUrl, with the room id.
			String urlTemplate = buildUrl("v2/yrooms/%s/sendflower");
			String requestUrl = String.format(urlTemplate, gChatLeadroomid + "");
			String responseString = HttpHelper.postForm(requestUrl,
					requestdate);
			AppLog.logInfo("sendShowGift resp", responseString);
			if (responseString != null) {
				// A reply equal to fail is recorded as connect 1 and not parsed.
				if (responseString.equals("fail"))
					resultMap.put("connect", 1);
				else {
					resultMap.put("connect", 0);
					JSONObject object = new JSONObject(responseString);
					JSONObject status = object
							.optJSONObject(ResponseParser.statusKey);
					JSONObject data = object.optJSONObject(ResponseParser.dataKey);
					// A reply without status returns null and skips the session check.
					if (status == null)
						return null;
					// The status code arrives as a string; a non-numeric value throws and leaves
					// only connect 0.
					int statuscode = Integer.parseInt( status.optString("statuscode"));
					String message = status.optString("message");
					resultMap.put(NetConfig.StatusCodeKey, statuscode);
					resultMap.put(NetConfig.MessageKey, message);
					// The data fields are read only on status 0, and the reply must then hold a
					// data object.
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
		// Lists viewers of a room with a GET; termperatureType is sent as terminal.
		HashMap<Object, Object> resultMap = null;
		HashMap<Object, Object> paramsHashMap = new HashMap<>();
		paramsHashMap.put("startindex", index);
		paramsHashMap.put("recordnum", count);
		paramsHashMap.put("terminal", termperatureType);
		// Positional format: roomid 5 and uid 9 give v2/rooms/5/members/visitors/9.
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
		// Reads album categories from the hot path. fuid is sent only when positive; type is sent
		// as gender, and only with a positive action, which is sent as type.
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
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
		// Lists gift senders or received gifts for fuid; rankType is both sent as type and used to
		// choose the parser.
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
				// rankType 1 reads senders and 3 reads gifts; any other value returns null even
				// when the server answered.
				if (rankType == 1)
					resultMap = ResponseParser.parseGiftSenders(responseString);
				else if (rankType == 3)
					resultMap = ResponseParser.parseUserGifts(responseString);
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
	public HashMap<Object, Object> getPointedSongs(int roomId, int startIndex,
			int recordnum, Context context) {
		// Lists songs already ordered in a room, page by page.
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
			// Goes through buildUrl, so the query carries the access token.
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
		// Reads a closeness list with a GET; paging goes in the query under start and count.
		HashMap<Object, Object> resultMap = null;
		HashMap<Object, Object> paramsHashMap = new HashMap<>();
		putAccessToken(paramsHashMap, ShowSelfApp.getInstance());
		paramsHashMap.put("type", type);
		paramsHashMap.put("start", startindex);
		paramsHashMap.put("count", recordnum);
		// uid becomes a path segment, for example v2/closenessservices/users/7/closeness.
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
		// Joins or handles a family request. type and family_id are always sent; id 0 and a null
		// note are left out.
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("type", type);
			jsonObject.put("family_id", family_id);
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
		// Reads ranking details for fuid; rank_type goes under category.
		JSONObject jsonobject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject jsonObject = new JSONObject();
			addCommonParams(jsonObject, true, true, true, context);
			jsonObject.put("fuid", fuid);
			jsonObject.put("category", rank_type);
			// Always asks for the first page of 10 records.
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
		// Changes the declaration text of an activity; aid, fuid and note are sent as is.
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
		// Reports the state of a private call: status goes under type, fnonce under from and
		// tnonce under to, with max_time.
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
		// Reads the medals of fuid and returns the parsed medal list.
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

	/**
	 * Applies to join an activity with photo ids pids, media ids mids and an intro text.
	 */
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

	/**
	 * Logs in as a visitor. There is no try, so a JSONException from building the body reaches the
	 * caller.
	 */
	public HashMap<Object, Object> loginWithVisitor(Context context)
			throws JSONException {
		// Resets the API URL to the base one before the URL is built.
		EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonobjectData = new JSONObject();
		// No sessionid is sent.
		addCommonParams(jsonobjectData, true, true, false, context);
		jsonObject.put("data", jsonobjectData);
		String requestdate = jsonObject.toString();
		AppLog.logInfo("loginWithVisitor:requestString", requestdate);
		String requestUrl = buildUrlWithSkey(NetConfig.RegVisitorPath);
		String responseString = HttpHelper.postForm(requestUrl, requestdate);
		AppLog.logInfo("loginWithVisitor:responseString", responseString);
		// handleLoginResult installs the user and applies the polling bounds on success.
		return handleLoginResult(responseString, 4, context);
	}

	/**
	 * Uses a pretty number prop; the body holds only adminPropId, without common fields.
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
		// Lists rooms under a label with a GET; paging goes in the query.
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject object = new JSONObject();
			addCommonParams(object, true, true, true, ShowSelfApp.getInstance());
			object.put("startindex", startIndex);
			object.put("recordnum", recordnum);
			if (labelId != null) {
				object.put("tag_id", labelId);
			}
			jsonObject.put("data", object);
			AppLog.logInfo("getRoomTagList req", jsonObject.toString());
			HashMap<Object, Object> paramsHashMap = new HashMap<>();
			paramsHashMap.put("startindex", startIndex);
			paramsHashMap.put("recordnum", recordnum);
			// The label id becomes the last path segment of v2/homepage/rooms.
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
	 * Claims rewards: the ids string cids goes under rewardids, with fuid and days.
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

	/**
	 * Sends an SMS code to a phone number; source is always 2 and uid comes from the saved user.
	 */
	public HashMap<Object, Object> sendPhoneCode(String phoneNum, int optType, Context context) {
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			UserInfo info = PreferenceUtils.loadUser(context);
			JSONObject object = new JSONObject();
			addCommonParams(object, true, true, true, context);
			object.put("type", optType);
			object.put("source", 2);
			object.put("phone", phoneNum);
			object.put("uid", info.getUid());
			jsonObject.put("data", object);
			String requestdate = jsonObject.toString();
			// Goes through buildUrl, so the access token is in the query.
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

	/**
	 * Logs in with an account number and password on the mobile login path.
	 */
	public HashMap<Object, Object> loginWithAccount(String userNum,
			String userPwd, Context context) {

		// Resets the API URL before building the login URL.
		EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
		JSONObject jsonObject = new JSONObject();

		HashMap<Object, Object> resultHashMap = null;
		try {
			JSONObject jsonobjectData = new JSONObject();
			// No sessionid is sent.
			addCommonParams(jsonobjectData, true, true, false, context);
			jsonobjectData.put("account", userNum);
			jsonobjectData.put("pass", userPwd);
			jsonObject.put("data", jsonobjectData);
			String requestdate = jsonObject.toString();
			String requestUrl = buildUrlWithSkey(NetConfig.LoginMobilePath);
			String responseString = HttpHelper.postForm(requestUrl, requestdate);
			AppLog.logInfo("loginWithAccount:responseString", responseString);

			// login receives the number as login name and the password in its next string
			// argument.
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
		// Reacts to session error codes in a parsed reply and returns the map it was given. A null
		// map returns null.
		if (resultHashMap == null) {
			return null;
		}
		if (resultHashMap != null) {
			Object statusValue = resultHashMap.get(NetConfig.StatusCodeKey);
			// 没有状态码（如连接失败）时直接返回
			if (statusValue == null) {
				// A map without a status, such as a connect-only map, passes through unchanged.
				return resultHashMap;
			}
			// The status must be an Integer, because it is cast.
			int statuscode = ((Integer) statusValue).intValue();
			Intent intent;
			// ErrorCodeMinus100 clears currentUser and broadcasts; ErrorCodeMinus10001 only
			// broadcasts; any other code returns the map as is.
			if (statuscode == NetConfig.ErrorCodeMinus100) {
				// currentUser is cleared even when context is null.
				currentUser = null;
				// Without a context no broadcast is sent, but the map still comes back.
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
			// The intent is limited to one package, so only that app's receivers get it.
			String packageName = "com.leisi.ui";
			intent.setPackage(packageName);
			intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
			// The server message goes out as message, with skip_to_page 1 and error_session.
			intent.putExtra("message", (String)resultHashMap.get(NetConfig.MessageKey));
			intent.putExtra("skip_to_page", 1);
			intent.putExtra("error_session", "error_session");
			// Sent through the application context.
			context.getApplicationContext().sendBroadcast(intent);
			// The same map is returned, so callers still see the error code.
			return resultHashMap;
		}
		return null;
	}

	/**
	 * 获取军团海报数据
	 * @return
     */
	public HashMap<Object, Object> getArmyPosters() {
		// Reads army posters; apptype is always 5.
		JSONObject jsonObject = new JSONObject();
		HashMap<Object, Object> resultMap = null;
		try {
			JSONObject object = new JSONObject();
			addCommonParams(object, true, true, true, ShowSelfApp.getInstance());
			// Goes through buildUrl later, so the query carries the access token.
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
		// Reads room posters with the banner for a room with a GET.
		HashMap<Object, Object> resultMap =  null;
		// Calls through getInstance, which is this same object.
		String requestUrl = getInstance().buildUrl(NetConfig.PostersPath);
		// buildUrl's result already has a query, so withBanner joins with &.
		if(requestUrl.contains("?")){
			requestUrl +="&withBanner=true";
		}else{
			requestUrl +="?withBanner=true";
		}
		// roomid follows, for example &withBanner=true&roomid=12.
		requestUrl +="&roomid="+roomId;
		String responseString = HttpHelper.httpGet(requestUrl);
		AppLog.logInfo("getRoomMember resp", responseString);
		if (responseString != null) {
			resultMap = ResponseParser.parseTurnPosters(responseString);
		}
		resultMap = checkSessionExpired(resultMap, ShowSelfApp.getInstance());
		return resultMap;
	}

    /**
     * Parses a login reply and, on status 0, installs the user and its polling bounds into
     * AppInfo. Used for the visitor login.
     */
    public HashMap<Object, Object> handleLoginResult(String response, int userType, Context context) {
        HashMap<Object, Object> loginResults = null;

        // A null reply returns null.
        if (response != null) {
            loginResults = ResponseParser.parseLoginInfo(response, context);
            // A status code of 0 means success. The cast unboxes the value, so the parsed map must
            // contain StatusCodeKey whenever it is non-null.
            if (loginResults != null && (Integer) loginResults.get(NetConfig.StatusCodeKey) == 0) {
                // Marks the app as not launched before the new user is installed.
                ShowSelfApp.setAppLaunched(false);
                currentUser = (UserInfo) loginResults.get("loginresult");
                AppInfo ui = AppInfo.getInstance();
                // Without an access token nothing is saved, although currentUser has been
                // replaced.
                if (currentUser.getAccessToken() != null) {
                    // A value of 15 or less becomes 15; 20 stays 20.
                    if (currentUser.getPollInterval() <= 15) {
                        ui.setPollInterval(15);
                    } else {
                        ui.setPollInterval(currentUser.getPollInterval());
                    }
                    // Sync interval is at least 1: 0 becomes 1.
                    if (currentUser.getSyncInterval() < 1) {
                        ui.setSyncInterval(1);
                    } else {
                        ui.setSyncInterval(currentUser.getSyncInterval());
                    }

                    // The server URL and port are copied only together, when the URL is set and
                    // the port is positive.
                    if (currentUser.getServerUrl() != null && currentUser.getServerPort() > 0) {
                        ui.setServerUrl(currentUser.getServerUrl());
                        ui.setServerPort(currentUser.getServerPort());
                    }

                    // System info is saved before the user.
                    PreferenceUtils.saveSystemInfo(context, ui);
                    PreferenceUtils.saveUser(context, currentUser);
                }
            }
        }
        return loginResults;
    }

    /**
     * Logs in with account and password and returns the map from login, or null on
     * any exception.
     */
    public HashMap<Object, Object> loginWithAccount2(String email, String pwd, Context context) {
        // Resets the API URL before building the URL.
        EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
        HashMap<Object, Object> loginResult = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, false, context);
            data.put("account", email);
            data.put("pass", pwd);
            root.put("data", data);

            String jsonString = root.toString();

            // Uses NetConfig.LoginPath, whereas loginWithAccount uses the mobile login path.
            String url = buildUrlWithSkey(NetConfig.LoginPath);
            String response = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("loginWithAccount:responseString", response);

            // The email is stored as login name.
            loginResult = login(response, 0, email, pwd, null, null, context);
        } catch (Exception err) {
            err.printStackTrace();
            loginResult = null;
        }

        return loginResult;
    }


    /**
     * 亲密度服务接口
     */
    public HashMap<Object, Object> getAffinityRules() {
        // Reads closeness rules with a GET; the access token is the only pair.
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        putAccessToken(queries, ShowSelfApp.getInstance());
        String url = buildUrlWithParams2("v2/closenessservices/rules", queries);
        LogUtils.logInfo("getAffinityRules req", url);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getAffinityRules resp", response);
        if (response != null) {
            result = ResponseParser.parseThemeResponse(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

    /**
     * 竞技主播：请求主播进行红包游戏的相关倒计时
     */
    public HashMap<Object, Object> getRedPacketCountdown(int rid) {
        // Reads red-packet countdown times for a room with a GET on a REST path; the query has no
        // caller pairs.
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());

            String jsonStr = root.toString();

            // The room id becomes a path segment, for example
            // v2/games/redpacket/rooms/4/packetCountdown.
            String url = buildUrlWithParams(String.format("v2/games/redpacket/rooms/%s/packetCountdown",
                    rid + ""), queries);
            String response = HttpHelper.httpGet(url);
            LogUtils.e("getChatGiftInfo resp", response);
            if (response != null) {
                result = ResponseParser.parseSystemConfig(response);
            }
            result = checkSessionExpired(result, ShowSelfApp.getInstance());

        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }


    /**
     * Reads an army's anchor ranking with a GET; gid becomes the last path segment and paging goes
     * in the query.
     */
    public HashMap<Object, Object> getArmyContribution(int gid, int startIndex, int recordNum) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        queries.put("startindex", startIndex); //起始位置 start
        queries.put("recordnum", recordNum); //查询数量 limit

        String url = buildUrlWithParams("armyservice/custarmygrouprank/occupyanchor/" + gid, queries);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getArmyContribution resp", response);
        if (response != null) {
            result = ResponseParser.parseAnchorMembers(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

    /**
     * 军团周榜接口
     * 军团排行服务接口
     * /armyservice/custarmygrouprank/weekrank/this 本周排行
     * /armyservice/custarmygrouprank/weekrank/last 上周排行
     */
    public HashMap<Object, Object> getArmyRank(int status, int recordnum, int startIndex) {
        // Reads the weekly army ranking with a GET; paging goes in the query.
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        queries.put("startindex", startIndex); //起始位置 start
        queries.put("recordnum", recordnum); //查询数量 limit
        //初始化URL WeekType 可选参数为：this(本周排行)，last(上周排行)
        String weekType = status == 1 ? "this" : "last";
        // status 1 asks for this week and any other value for last week: status 2 gives
        // armyservice/custarmygrouprank/weekrank/last.
        String url = buildUrlWithParams("armyservice/custarmygrouprank/weekrank/" + weekType, queries);
        //获取返回结果
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getArmylist resp", response);
        if (response != null)
            result = ResponseParser.parseArmyList(response);

        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

    public HashMap<Object, Object> getShowHistory(int roomtype, int startpid, int startindex, int recordnum) {
        // Lists rooms visited before. Each filter of -1 is left out, and startpid is sent as
        // roomid.
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
            if (startindex != -1)
                data.put("startindex", startindex);

            if (recordnum != -1)
                data.put("recordnum", recordnum);

            if (roomtype != -1) {
                data.put("type", roomtype);
            }

            if (startpid != -1) {
                data.put("roomid", startpid);
            }
            root.put("data", data);

            String jsonStr = root.toString();
            LogUtils.logInfo("getShowHistory req", jsonStr);
            // The reply's rooms list is parsed.
            String url = buildUrlWithSkey("serv_get_visitroom_history.php");
            String response = HttpHelper.postForm(url, jsonStr);
            LogUtils.logInfo("getShowHistory resp", response);
            if (response != null) {
                result = ResponseParser.parseRoomsResult(response, "rooms");
            }
            result = checkSessionExpired(result, ShowSelfApp.getInstance());

        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * Lists voters of an activity for fuid, page by page.
     */
    public HashMap<Object, Object> getActivityVotersInfo(int aid, int fuid, int startindex, int recordnum, int type, Context mContext) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("fuid", fuid);
            data.put("aid", aid);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);
            data.put("type", type);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getActivityVotersInfo:requestdate", jsonString);
            String url = buildUrlWithSkey(NetConfig.ActVotersPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getActivityVotersInfo:responseString", responseString);
            if (responseString != null) {
                result = ResponseParser.parseVoters(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Lists gifts received by fuid; type selects the kind and paging comes from the arguments.
     */
    public HashMap<Object, Object> getReceiveGifts(int fuid, int startindex, int recordnum, int type, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("fuid", fuid);
            data.put("type", type);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getReceiveGifts:requestdate", jsonString);

            String url = buildUrlWithSkey(NetConfig.UserGiftsPath);
            String responseString = HttpHelper.postForm(url, jsonString);

            LogUtils.logInfo("getReceiveGifts:responseString", responseString);

            if (responseString != null) {
                result = ResponseParser.parseGiftsAndProps(responseString);
            }

            //检测SESSION过期(包括其它错误)
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * 获取视频
     */
    public HashMap<Object, Object> getMyReplays(int userId, int startIndex, int limit, Context con) {
        // Lists a user's replays. The page goes both in the query and in the posted body.
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, con);

            HashMap<Object, Object> queries = new HashMap<>();
            queries.put("startindex", startIndex);
            queries.put("recordnum", limit);
            // The token comes from saved preferences.
            queries.put("accessToken", PreferenceUtils.loadUser(con).getAccessToken());

            data.put("uid", userId);
            data.put("startindex", startIndex);
            data.put("recordnum", limit);

            root.put("data", data);

            String jsonString = root.toString();
            // The user id is a path segment.
            String url = String.format(ServerApi.getInstance().buildUrlWithParams2("v2/rooms/replay/" + userId, queries));
            LogUtils.logInfo("getMyViedo:requestdate", jsonString);

            // Posted as a form to the REST path built above.
            String response = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getMyViedo:responseString", response);

            if (response != null) {
                result = ResponseParser.parseEntityList(response);
            }
            result = checkSessionExpired(result, con);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * 家族活动评论
     */
    public HashMap<Object, Object> publishFamilyDiscuss(int aid, int fuid, int category, String note, Context mContext) {
        // Posts a comment in a family activity; category and note are sent as given.
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);

            data.put("aid", aid);
            data.put("fuid", fuid);
            data.put("category", category);
            data.put("note", note);
            root.put("data", data);

            String jsonStr = root.toString();
            LogUtils.logInfo("publishFamilyDiscuss req", jsonStr);
            String url = buildUrlWithSkey(NetConfig.ActCommentPostPath);
            String response = HttpHelper.postForm(url, jsonStr);
            LogUtils.logInfo("publishFamilyDiscuss resp", response);
            if (response != null) {
                result = ResponseParser.parseEventResult(response);
            }
            result = checkSessionExpired(result, mContext);

        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * Lists system gifts, page by page.
     */
    public HashMap<Object, Object> getSystemGifts(int startindex, int recordnum, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getSystemGifts:requestdate", jsonString);

            String url = buildUrlWithSkey(NetConfig.SysGiftsPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getSystemGifts:responseString", responseString);

            if (responseString != null) {
                result = ResponseParser.parseGiftsAndProps(responseString);
            }

            //检测SESSION过期(包括其它错误)
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a discussion message in an activity; aid is sent as act_id and a category of 0 is left
     * out.
     */
    public HashMap<Object, Object> sendActivityDiscussMessage(int aid, int category, String note, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);

            data.put("act_id", aid);

            if (category != 0) {
                data.put("category", category);
            }

            data.put("note", note);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("sendActivityDiscussMessage:requestdate", jsonString);

            String url = buildUrlWithSkey(NetConfig.CommentHallPath);
            String responseString = HttpHelper.postForm(url, jsonString);

            LogUtils.logInfo("sendActivityDiscussMessage:responseString", responseString);

            if (responseString != null) {
                result = ResponseParser.parseJoinInfo(responseString);
            }
            //检测SESSION过期(包括其它错误)
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * Asks whether a private call with fuid is possible.
     */
    public HashMap<Object, Object> checkPrivateCallState(int fuid, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);

            data.put("fuid", fuid);

            root.put("data", data);

            String jsonstr = root.toString();
            LogUtils.logInfo("checkPrivateCallState:requestdate", jsonstr);
            String url = buildUrlWithSkey(NetConfig.CheckPpCallPath);
            String responseString = HttpHelper.postForm(url, jsonstr);
            LogUtils.logInfo("checkPrivateCallState:responseString", responseString);

            if (responseString != null) {
                result = ResponseParser.parsePrivateCallState(responseString);
            }
            //检测SESSION过期(包括其它错误)
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * Reads private call settings of the logged-in user; only common fields are sent.
     */
    public HashMap<Object, Object> getPrivateCallDetail(Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();

        try {

            addCommonParams(data, true, true, true, mContext);

            root.put("data", data);
            String jsonstr = root.toString();
            LogUtils.logInfo("getPrivateCallDetial:requestdate", jsonstr);
            String url = buildUrlWithSkey(NetConfig.PpCallUserDetailPath);
            String responseString = HttpHelper.postForm(url, jsonstr);
            LogUtils.logInfo("getPrivateCallDetial:responseString", responseString);

            if (responseString != null) {
                result = ResponseParser.parseUserProfile(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }


    /**
     * 取消靓号
     */
    public HashMap<Object, Object> cancelMyPretty(Context context, int adminPropId) {
        // Cancels a pretty number prop; the body holds only adminPropId.
        String url = buildUrl(NetConfig.CancelPrettyNoPath);
        HashMap<Object, Object> retValue = null;
        String respone;
        JSONObject root = new JSONObject();
        try {
            root.put("adminPropId", adminPropId);
            String requestString = root.toString();
            respone = HttpHelper.postForm(url, requestString);
            LogUtils.logInfo("useMyPrettyFromHttp resp", respone);
            if (respone != null) {
                retValue = ResponseParser.parseEntities(respone);
            }
            retValue = checkSessionExpired(retValue, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }


    //    GET v2/song/{songId}
    public HashMap<Object, Object> getSongInfo(String songId) {
        // Reads one song with a GET; the song id fills the path after the URL is built.
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> parmas = new HashMap<>();
        putAccessToken(parmas, ShowSelfApp.getInstance());
        // songId replaces %s, for example v2/song/12.
        String url = String.format(buildUrlWithParams2("v2/song/%s", parmas), songId);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getRoomMember resp", response);
        if (response != null) {
            result = ResponseParser.parseSongList(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

    /**
     * Searches families by keyword, page by page.
     */
    public HashMap<Object, Object> searchFamily(String keyword, int startindex, int recordnum, Context con) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, con);
            data.put("keyword", keyword);
            //起始位置 start
            data.put("startindex", startindex);
            //查询数量 limit
            data.put("recordnum", recordnum);
            root.put("data", data);
            String json = root.toString();
            LogUtils.logInfo("searchFamily req", json);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SearchFamilyPath), root.toString());
            LogUtils.logInfo("searchFamily resp", responseString);
            // An empty reply is skipped like a null one.
            if (!TextUtils.isEmpty(responseString)) {
                result = ResponseParser.parseFamilies(responseString);
            }
            result = checkSessionExpired(result, con);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists comments in a family activity; category selects the kind.
     */
    public HashMap<Object, Object> getFamilyDiscuss(int aid, int fuid, int category, int startindex, int recordnum, Context con) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, con);
            data.put("aid", aid);
            data.put("fuid", fuid);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);
            data.put("category", category);
            root.put("data", data);
            LogUtils.logInfo("getFamilyDiscuss req", root.toString());
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.ActCommentListPath), root.toString());
            LogUtils.logInfo("getFamilyDiscuss resp", responseString);
            if (!TextUtils.isEmpty(responseString)) {
                result = ResponseParser.parseFamilyDiscussions(responseString);
            }
            result = checkSessionExpired(result, con);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists a user's comments in an activity.
     */
    public HashMap<Object, Object> getActivityUserComments(int aid, int fuid, int startindex, int recordnum, Context mContext) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("fuid", fuid);
            data.put("aid", aid);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getActivityUserComments:requestdate", jsonString);
            String url = buildUrlWithSkey(NetConfig.ActCommentPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getActivityUserComments:responseString", responseString);
            if (responseString != null) {
                result = ResponseParser.parseActivityComments(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Lists activities of a type, page by page.
     */
    public HashMap<Object, Object> getActivityList(int type, int startindex, int recordnum, Context mContext) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("type", type);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getActivityList:requestdate", jsonString);
            String url = buildUrlWithSkey(NetConfig.ActivitiesPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getActivityList:responseString", responseString);
            if (responseString != null) {
                result = ResponseParser.parseActivityList(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * 上传房间内的图片或语音（type 为 2 时为语音）
     */
    public HashMap<Object, Object> roomUploadFile(int roomid, int type, int duration, String filePath, Context mContext) {
        // Uploads an image or voice clip to a room. type 2 sends duration and the file as audio;
        // every other type sends it as image and leaves duration out.
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("roomid", roomid);
            data.put("type", type);
            String fileType = "image";
            // A null path gives a null File.
            File file = filePath != null ? new File(filePath) : null;
            if (type == 2) {
                data.put("duration", duration);
                fileType = "audio";
            }
            root.put("data", data);

            String jsonStr = root.toString();
            LogUtils.logInfo("roomUploadFile req", jsonStr);
            String url = buildUrlWithSkey("serv_upload_shall.php");
            // One file only; the second file argument is null.
            String response = HttpHelper.uploadPhotoAndAudio(url, file, null, jsonStr, fileType, mContext);
            LogUtils.logInfo("roomUploadFile resp", response);
            if (response != null) {
                result = ResponseParser.parseUploadResult(response);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a user's entry in an activity.
     */
    public HashMap<Object, Object> getActivityUserInfoWithAid(int aid, int fuid, Context mContext) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("fuid", fuid);
            data.put("aid", aid);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getActivityUserInfoWithAid:requestdate", jsonString);
            String url = buildUrlWithSkey(NetConfig.ActUserInfoPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getActivityUserInfoWithAid:responseString", responseString);
            if (responseString != null) {
                result = ResponseParser.parseActivityUserInfo(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Saves a payment order with the payer's openid and product; goes through buildUrl.
     */
    public HashMap<Object, Object> tencentRecharge(int type, int productid, String openid, Context mContext) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("type", type);
            data.put("openid", openid);
            data.put("productid", productid);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("tencentRecharge:requestdate", jsonString);
            String url = buildUrl("coreservice/system/payment/saveOrder.do");
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("tencentRecharge:responseString", responseString);
            if (responseString != null) {
                LogUtils.logInfo("\u6253\u5370\u5145\u503c\u7684\u8fd4\u56de\u503c", responseString);
                result = ResponseParser.parseRechargeOrder(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a gift package by pid.
     */
    public HashMap<Object, Object> getGiftPackage(int pid, Context mContext) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("pid", pid);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getGiftPackage:requestdate", jsonString);
            String url = buildUrlWithSkey(NetConfig.GiftPackagesPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getGiftPackage:responseString", responseString);
            if (responseString != null) {
                result = ResponseParser.parseEventResult(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the pretty number list, parsed as a user list.
     */
    public HashMap<Object, Object> getPropSort(Context context) {
        HashMap<Object, Object> retValue = null;
        String requestString;
        String responseString;
        JSONObject root = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            addCommonParams(data, true, true, true, context);
            root.put("data", data);
            requestString = root.toString();
            LogUtils.logInfo("getPropSort req", requestString);
            String requestUrl = buildUrlWithSkey(NetConfig.PrettyNoPath);
            responseString = HttpHelper.postForm(requestUrl, requestString);
            LogUtils.logInfo("getPropSort resp", responseString);
            if (responseString != null) {
                retValue = ResponseParser.parseWealthUsers(responseString);
            }
            retValue = checkSessionExpired(retValue, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public HashMap<Object, Object> getPropDetail(Context context, int id) {
        // Reads one prop with a GET; the id fills the path template.
        String requestUrl = buildUrl(String.format(NetConfig.PROP_DETAIL_URL_FORMAT, id));
        String response = HttpHelper.httpGet(requestUrl);
        HashMap<Object, Object> retValue = null;
        if (response != null) {
            retValue = ResponseParser.parsePropDetail(response);
        }
        retValue = checkSessionExpired(retValue, context);
        return retValue;
    }

    /**
     * A user's tickets, as the chest box's ticket panel reads them: Coupons under "ticket".
     */
    public HashMap<Object, Object> getUserProps(Context context, int uid) {
        // GET on the user's props path built from uid.
        String response = HttpHelper.httpGet(buildUrl(String.format(NetConfig.UserPropsPath, uid)));
        HashMap<Object, Object> retValue = null;
        if (response != null) {
            retValue = new HashMap<Object, Object>();
            // Fills retValue with the status and returns the data object.
            JSONObject data = ResponseParser.parseDataObject(retValue, response);
            // A missing data object or ticket array gives an empty list, not null.
            JSONArray tickets = data == null ? null : data.optJSONArray("ticket");
            ArrayList<Coupon> list = new ArrayList<Coupon>();
            // Each array entry becomes a Coupon.
            for (int i = 0; tickets != null && i < tickets.length(); i++) {
                list.add(new Coupon().fromJson(tickets.optJSONObject(i)));
            }
            retValue.put("ticket", list);
        }
        // A null reply returns null.
        return checkSessionExpired(retValue, context);
    }

    /**
     * Searches songs with a GET; the search text goes into the query.
     */
    public HashMap<Object, Object> searchSong(String tag) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> parmas = new HashMap<>();
        putAccessToken(parmas, ShowSelfApp.getInstance());
        try {
            // Encoded as UTF-8 because buildUrlWithParams2 appends values raw: a b becomes a+b.
            parmas.put("searchTxt", URLEncoder.encode(tag, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = buildUrlWithParams2("v2/song/search", parmas);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getRoomMember resp", response);
        if (response != null) {
            result = ResponseParser.parseSongList(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

    /**
     * Updates one profile field. field names the key and value is stored under that key: field
     * intro with value hi sends field=intro and intro=hi. A null field or value sends neither.
     */
    public HashMap<Object, Object> updateProfileForUser(String field, String value, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);

            if (field != null && value != null) {
                data.put("field", field);
                data.put(field, value);
            }

            root.put("data", data);
            String jsonstr = root.toString();
            LogUtils.logInfo("updateProfileForUser:requestdate", jsonstr);

            String url = buildUrlWithSkey(NetConfig.UpdateProfilePath);
            String responseString = HttpHelper.postForm(url, jsonstr);

            LogUtils.logInfo("updateProfileForUser:responseString", responseString);

            if (responseString != null) {

                // The reply is parsed as user levels.
                result = ResponseParser.parseUserLevels(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * Reads message groups; msgbox is always 1 and dateline is now in seconds.
     */
    public HashMap<Object, Object> getShowSelfMsg() {
        HashMap<Object, Object> result = null;
        long dateline = System.currentTimeMillis() / 1000L;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
            data.put("msgbox", 1);
            data.put("dateline", dateline);
            root.put("data", data);
            String jsonStr = root.toString();
            LogUtils.logInfo("getShowSelfMsg req", jsonStr);
            String url = buildUrlWithSkey(NetConfig.LetterUsersPath);
            String response = HttpHelper.postForm(url, jsonStr);
            LogUtils.logInfo("getShowSelfMsg resp", response);
            if (response != null) {
                result = ResponseParser.parseMsgGroups(response);
            }
            result = checkSessionExpired(result, ShowSelfApp.getInstance());
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }


    /**
     * Lists props for a room's anchor.
     */
    public HashMap<Object, Object> getPropList(int anchor_uid) {
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
            data.put("anchor_uid", anchor_uid);
            root.put("data", data);
            String jsonStr = root.toString();
            LogUtils.logInfo("getPropList req", jsonStr);
            String url = buildUrlWithSkey("serv_getprop_shall.php");
            String response = HttpHelper.postForm(url, jsonStr);
            LogUtils.logInfo("getPropList resp", response);
            if (response != null) {
                result = ResponseParser.parsePropList(response);
            }
            result = checkSessionExpired(result, ShowSelfApp.getInstance());
        } catch (Exception err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Lists fans-group members with a GET; paging goes in the query under startIndex and
     * recordnum.
     */
    public HashMap<Object, Object> getTrueLoveGroupMemberList(int id, int startindex, int recordnum) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        queries.put("startIndex", startindex); //起始位置 start
        queries.put("recordnum", recordnum); //查询数量 limit

        // The group id fills the path.
        String url = buildUrlWithParams(String.format("v2/users/fansGroup/members/%d", id), queries);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getTrueLoveGroupMemberList resp", response);
        if (response != null) {
            result = ResponseParser.parseFansGroupMembers(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }


    /**
     * 拉取当前活动信息
     */
    public HashMap<Object, Object> getActivityDetailInfo(int act_id, int startindex, int recordnum, int fuid, Context context) {
        // Reads an activity's detail page; act_id is sent as aid.
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, context);
            data.put("fuid", fuid);
            data.put("aid", act_id);
            data.put("startindex", startindex);
            data.put("recordnum", recordnum);
            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("getActivityDetailInfo:requestdate", jsonString);
            String url = buildUrlWithSkey(NetConfig.ActDetailPath);
            String responseString = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("getActivityDetailInfo:responseString", responseString);
            if (responseString != null) {
                result = ResponseParser.parseActivity(responseString);
            }
            result = checkSessionExpired(result, context);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * Sets push settings for a friend; the values go under push, type and fuid.
     */
    public HashMap<Object, Object> setMessage(int push, int fuid, int type, Context context) {
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("push", push);
            json.put("type", type);
            json.put("fuid", fuid);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("setMessage:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UpdateFriendshipPath), requestdate);
            AppLog.logInfo("setMessage:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseStatusOnly(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 设置黑名单状态
     *
     * @param type 黑名单类型
     */
    public HashMap<Object, Object> setBlockState(int fuid, int type, Context context) {
        // Sets a block state for fuid; type selects the kind.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("fuid", fuid);
            json.put("type", type);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("setBlockState:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.ManageBlacklistPath), requestdate);
            AppLog.logInfo("setBlockState:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseEventResult(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    //get gold value,RMB value on recharge page
    public HashMap<Object, Object> getRechargeValues(int type, Context context) {
        // Lists recharge amounts of a type, parsed in mode 2.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("type", type);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getRechargeValues:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.RechargeListPath), requestdate);
            AppLog.logInfo("getRechargeValues:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseRechargeList(responseString, 2);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * get grid reward
     */
    public HashMap<Object, Object> getGridReward(Context context) {
        // Reads sign-in rewards; addCommonParams catches its own exceptions, so only the wrapping
        // is in the try.
        JSONObject jo = new JSONObject();
        JSONObject json = new JSONObject();
        addCommonParams(json, true, true, true, context);
        try {
            jo.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jo.toString();
        String response = HttpHelper.postForm(buildUrlWithSkey(NetConfig.HallTaskExtPath), jsonStr);
        AppLog.logInfo("getGridReward resp", response);
        HashMap<Object, Object> map = null;
        if (response != null) {
            map = ResponseParser.parseSignInRewards(response);
        }
        return checkSessionExpired(map, context);
    }

    /**
     * 获取战队贡献榜
     */
    public HashMap<Object, Object> getArmyContribution(String armyGroupId) {
        // Reads an army's member ranking with a GET; armyGroupId goes into the query.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("armyGroupId", armyGroupId);
        String resp = HttpHelper.httpGet(buildUrlWithParams("armyservice/custarmygrouprank/memberrank", params));
        AppLog.logInfo("getArmyContribution resp", resp);
        HashMap<Object, Object> map = null;
        if (resp != null) {
            map = ResponseParser.parseArmyContribution(resp);
        }
        return checkSessionExpired(map, ShowSelfApp.getAppContext());
    }

    /**
     * 获取房间主题背景
     */
    public HashMap<Object, Object> getShowRoomTheme(int roomId) {
        // Reads a room theme with a GET; the room id fills the path.
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, ShowSelfApp.getAppContext());
            jo.put("data", json);
            AppLog.logInfo("getShowRoomTheme req", jo.toString());
            // The %s is filled after buildUrl.
            String resp = HttpHelper.httpGet(String.format(buildUrl("v2/homepage/rooms/%s"), "" + roomId));
            AppLog.logInfo("getShowRoomTheme resp", resp);
            if (resp != null) {
                // The roominfolist key is read.
                map = ResponseParser.parseThemeResponse(resp, "roominfolist");
            }
            map = checkSessionExpired(map, ShowSelfApp.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /*
     * 加入挚爱团
     */
    public HashMap<Object, Object> joinTrueLoveGroup(int gid, int roomid, int costMoney) {
        // Joins a fans group. roomid and costMoney go into the query and the JSON body is empty.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("costMoney", costMoney);
        // The group id fills the path.
        String resp = HttpHelper.postBody(buildUrlWithParams(String.format("v2/users/fansGroup/join/%d", Integer.valueOf(gid)), params), new JSONObject().toString(), "application/json", true);
        AppLog.logInfo("joinTrueLoveGroup resp", resp);
        HashMap<Object, Object> map = null;
        if (resp != null) {
            map = ResponseParser.parseTransferResult(resp);
        }
        return checkSessionExpired(map, ShowSelfApp.getAppContext());
    }

    /**
     * 获取照片的评论
     *
     * @param type         照片类型
     * @param pid          圖片ID
     * @param startIndex   开始索引
     * @param recordNum    每页数量
     */
    public HashMap<Object, Object> getPhotoComments(int type, int pid, int startIndex, int recordNum, Context context) {
        // Lists comments on a photo; pid is sent as rid.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("rid", pid);
            json.put("type", type);
            json.put("startindex", startIndex);
            json.put("recordnum", recordNum);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getPhotoComments:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.AlbumCommentPath), requestdate);
            AppLog.logInfo("getPhotoComments:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseMediaMessages(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取我的关注的所有信息
     *
     * @param startIndex 起始索引
     * @param recordNum  每页多少条
     */
    public HashMap<Object, Object> getMyAttention(int type, int startIndex, int recordNum, Context context) {
        // Lists what the user follows; type selects the list.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("type", type);
            json.put("startindex", startIndex);
            json.put("recordnum", recordNum);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getMyAttention:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UserAttentionPath), requestdate);
            AppLog.logInfo("getMyAttention:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseAttentionList(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取黑名单用户信息
     *
     * @param startIndex 起始索引
     * @param recordNum  每页多少条
     */
    public HashMap<Object, Object> getBlockUserInfo(int startIndex, int recordNum, Context context) {
        // Lists blocked users, page by page.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("startindex", startIndex);
            json.put("recordnum", recordNum);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getBlockUserInfo:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.BlacklistPath), requestdate);
            AppLog.logInfo("getBlockUserInfo:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseBlockUsers(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取用户VIP信息
     */
    public HashMap<Object, Object> getVipDetail(int gender, Context context) {
        // Reads VIP details for a gender.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("gender", gender);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getVIPDetial:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.VipDetailPath), requestdate);
            AppLog.logInfo("getVIPDetial:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseVipInfo(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取兴趣爱好
     */
    public HashMap<Object, Object> getHobbies(Context context) {
        // Reads hobby tags; type is always 4.
        JSONObject jo = new JSONObject();
        JSONObject joData = new JSONObject();
        addCommonParams(joData, true, true, true, context);
        try {
            joData.put("type", 4);
            jo.put("data", joData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.logInfo("getHobbies req", jo.toString());
        String resp = HttpHelper.postForm(buildUrlWithSkey("serv_getsystags.php"), jo.toString());
        AppLog.logInfo("getHobbies resp", resp);
        HashMap<Object, Object> map = null;
        if (resp != null) {
            map = ResponseParser.parseHobbies(resp);
        }
        return checkSessionExpired(map, context);
    }

    /**
     * 获取战队贡献榜前几名
     */
    public HashMap<Object, Object> getArmyContributionTop(String armyGroupId) {
        // Reads the top of an army's member ranking with a GET.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("armyGroupId", armyGroupId);
        String resp = HttpHelper.httpGet(buildUrlWithParams("armyservice/custarmygrouprank/memberrank/top", params));
        AppLog.logInfo("getArmyContribution resp", resp);
        HashMap<Object, Object> map = null;
        if (resp != null) {
            map = ResponseParser.parseArmyContributionTop(resp);
        }
        return checkSessionExpired(map, ShowSelfApp.getAppContext());
    }

    /**
     * 兑换钻石
     */
    public HashMap<Object, Object> convertCoin(int lid) {
        // Exchanges currency for the item lid, sent as c_id. Starts from an empty map, so a null
        // reply returns an empty map.
        HashMap<Object, Object> map = new HashMap<>();
        JSONObject jo = new JSONObject();
        JSONObject json = null;
        try {
            JSONObject joData = new JSONObject();
            addCommonParams(joData, true, true, true, ShowSelfApp.getAppContext());
            joData.put("c_id", lid);
            jo.put("data", joData);
            String requestdate = jo.toString();
            AppLog.logInfo("convertCoin req", requestdate);
            String response = HttpHelper.postForm(buildUrlWithSkey("serv_exchangediamond.php"), requestdate);
            AppLog.logInfo("convertCoin resp", response);
            if (response != null) {
                // A reply equal to fail is recorded as connect 1 and not parsed.
                if (response.equals("fail")) {
                    map.put("connect", 1);
                } else {
                    map.put("connect", 0);
                    json = new JSONObject(response);
                    JSONObject status = json.optJSONObject(ResponseParser.statusKey);
                    JSONObject jsonObject = json.optJSONObject(ResponseParser.dataKey);
                    // A reply without status returns null and skips the session check.
                    if (status == null) {
                        return null;
                    }
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    map.put(NetConfig.StatusCodeKey, statusCode);
                    map.put(NetConfig.MessageKey, message);
                    // Balances are read only on status 0, and the reply must then hold a data
                    // object.
                    if (statusCode == 0) {
                        int money = jsonObject.optInt("money");
                        int diamonds = jsonObject.optInt("diamonds");
                        int goldIngot = jsonObject.optInt("goldingot");
                        map.put("money", money);
                        map.put("diamonds", diamonds);
                        map.put("goldingot", goldIngot);
                    }
                }
            }
            map = checkSessionExpired(map, ShowSelfApp.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取活动评论列表
     *
     * @param type 评论分类，为0时不传
     */
    public HashMap<Object, Object> getActivityDiscussWithAid(int aid, int type, int pos, int count, Context context) {
        // Lists activity comments; aid is sent as act_id.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("act_id", aid);
            // pos and count are the page.
            if (type != 0)
                json.put("category", type);
            json.put("startindex", pos);
            json.put("recordnum", count);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getActivityDisscussWithAid:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.HallActCommentPath), requestdate);
            AppLog.logInfo("getActivityDisscussWithAid:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseComments(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取爵位信息
     *
     * @param fuid 艺人ID
     * @param type 爵位类型
     */
    public HashMap<Object, Object> getRankInfo(int fuid, int type, int gender, Context context) {
        // Reads level info of fuid for a type and gender.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("fuid", fuid);
            json.put("type", type);
            json.put("gender", gender);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getRankInfo:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UserLevelPath), requestdate);
            AppLog.logInfo("getRankInfo:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseUserLevels(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * @param startIndex 拍卖列表起始项
     * @param recordNum  请求条数
     */
    public HashMap<Object, Object> getGloryList(int startIndex, int recordNum, Context context) {
        // Lists auctions, page by page.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("startindex", startIndex);
            json.put("recordnum", recordNum);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getGloryList:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey("serv_get_auctionlist.php"), requestdate);
            AppLog.logInfo("getGloryList:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseAuctions(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * VIP兑换金币
     */
    public HashMap<Object, Object> vipExchangeGold(int VIPLevel, Context context) {
        // Exchanges a VIP level for gold; the level is sent as vip.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("vip", VIPLevel);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("vipExchangeGold:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.VipExchangeGoldPath), requestdate);
            AppLog.logInfo("vipExchangeGold:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseEventResult(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取积分墙详细信息
     */
    public HashMap<Object, Object> getIntegralWall(Context context) {
        // Reads the offer wall; an empty reply is skipped like a null one.
        JSONObject datajo = new JSONObject();
        JSONObject json = new JSONObject();
        addCommonParams(json, true, true, true, context);
        try {
            datajo.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.logInfo("getIntegralWall req", datajo.toString());
        String resp = HttpHelper.postForm(buildUrlWithSkey("serv_getadlist.php"), datajo.toString());
        AppLog.logInfo("getIntegralWall resp", resp);
        HashMap<Object, Object> map = null;
        if (!TextUtils.isEmpty(resp)) {
            map = ResponseParser.parsePostersAndWalls(resp);
        }
        return checkSessionExpired(map, context);
    }

    /**
     * 获取一个主播的其他在直播的房间
     */
    public HashMap<Object, Object> getAnchorRecommendRoom(String showid) {
        // Reads other live rooms of an anchor with a GET; showid goes into the query.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("showid", showid);
        String resp = HttpHelper.httpGet(buildUrlWithParams("v2/homepage/getRecommendRoom", params));
        AppLog.logInfo("getAnchorRecommendRoom resp", resp);
        HashMap<Object, Object> map = null;
        if (resp != null) {
            map = ResponseParser.parseRecommendIds(resp);
        }
        return checkSessionExpired(map, ShowSelfApp.getAppContext());
    }

    /**
     * 获取玩家徽章荣誉
     */
    public HashMap<Object, Object> getCardAchievement(int fuid) {
        // Reads achievements of fuid.
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, ShowSelfApp.getAppContext());
            json.put("fuid", fuid);
            jo.put("data", json);
            String requestdate = jo.toString();
            AppLog.logInfo("getCardAchivement req", requestdate);
            String resp = HttpHelper.postForm(buildUrlWithSkey(NetConfig.AchievementProfilePath), requestdate);
            AppLog.logInfo("getCardAchivement resp", resp);
            if (resp != null) {
                map = ResponseParser.parseDataResult(resp);
            }
            map = checkSessionExpired(map, ShowSelfApp.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /*
     * 获取消息列表
     */
    public HashMap<Object, Object> getMessageInfo(int startIndex, int recordNum, int fuid, int type,
                                                  Context context) {
        // Lists messages with a user; type selects the list.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("startindex", startIndex);
            json.put("recordnum", recordNum);
            json.put("type", type);
            json.put("fuid", fuid);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getMessageInfo:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.FriendsPath), requestdate);
            AppLog.logInfo("getMessageInfo:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseMembers(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 统计消息
     */
    public HashMap<Object, Object> statisticsMessage(int type, int pushId, int foxId, Context context) {
        // Reports a message event; type, pushId and foxId are sent as type, pushid and foxid.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("type", type);
            json.put("pushid", pushId);
            json.put("foxid", foxId);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("statisticsMessage:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.DealSysMessagePath),
                    requestdate);
            AppLog.logInfo("statisticsMessage:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseEventResult(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取我点评的活动的列表
     *
     * @param startIndex 起始项
     * @param recordNum  每页多少数据
     */
    public HashMap<Object, Object> getCommentList(int startIndex, int recordNum, Context context) {
        // Lists activities the user commented on, page by page.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("startindex", startIndex);
            json.put("recordnum", recordNum);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getCommentList:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UserCommentListsPath), requestdate);
            AppLog.logInfo("getCommentList:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseCommentList(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * vip商城购买vip
     */
    public HashMap<Object, Object> goldExchangeVip(int productId, Context context) {
        // Buys VIP with gold; productId is sent as product_id.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("product_id", productId);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("goldExchangeVip:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.MallBuyVipPath), requestdate);
            AppLog.logInfo("goldExchangeVip:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseVipStatus(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取家族列表
     */
    public HashMap<Object, Object> getFamilyPosters(Context context) {
        // Reads family posters; area_id 0, gender 2 and city 0 are fixed.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("area_id", 0);
            json.put("gender", 2);
            json.put("city", 0);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getFamilyPosters req", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.FamilyPostersPath),
                    requestdate);
            AppLog.logInfo("getFamilyPosters resp", responseString);
            if (!TextUtils.isEmpty(responseString)) {
                map = ResponseParser.parseFamilyInfo(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 设置挚爱团名字
     */
    public HashMap<Object, Object> setTrueLoveGroupName(String name) {
        // Renames the fans group with a JSON body holding name.
        String url = buildUrl("v2/users/fansGroup/modifyName");
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            jo.put("name", name);
            String resp = HttpHelper.postBody(url, jo.toString(), "application/json", true);
            AppLog.logInfo("setTrueLoveGroupName resp", resp);
            if (resp != null) {
                map = ResponseParser.parseSuccessResult(resp);
            }
            map = checkSessionExpired(map, ShowSelfApp.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取战队个人信息
     */
    public HashMap<Object, Object> getArmyMemberInfo(int uid) {
        // Reads a user's army member info; goes through buildUrl.
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, ShowSelfApp.getAppContext());
            json.put("uid", uid);
            jo.put("data", json);
            String requestdate = jo.toString();
            AppLog.logInfo("getArmyContribution req", requestdate);
            String resp = HttpHelper.postForm(buildUrl("armyservice/armygroupmemberinfo/getArmyGroupMemberInfo.do"), requestdate);
            AppLog.logInfo("getArmyContribution resp", resp);
            if (resp != null) {
                map = ResponseParser.parseArmyInfo(resp);
            }
            map = checkSessionExpired(map, ShowSelfApp.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 送竞价礼物
     *
     * @param fuid    主播UID
     * @param gid     礼物gid
     * @param money   竞价金额
     * @param addrate 竞价加价比例
     */
    public HashMap<Object, Object> auction(int fuid, int gid, int money, int addrate, Context context) {
        // Places a bid on an auction gift. The body is built in the try, but the post runs after
        // it either way.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("fuid", fuid);
            json.put("gid", gid);
            json.put("money", money);
            json.put("addrate", addrate);
            jsonObject.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building threw, the object is posted with what it holds.
        AppLog.logInfo("auction req", jsonObject.toString());
        String str = jsonObject.toString();
        // An empty reply is skipped like a null one.
        String resp = HttpHelper.postForm(buildUrlWithSkey("serv_auctiongift.php"), str);
        AppLog.logInfo("auction resp", resp);
        HashMap<Object, Object> map = null;
        if (!TextUtils.isEmpty(resp)) {
            map = ResponseParser.parseEventResult(resp);
        }
        return checkSessionExpired(map, context);
    }

    /**
     * 用户使用某个道具
     *
     * @param pid    道具类型id
     * @param uid    用户uid
     * @param fuid   艺人的uid
     */
    public HashMap<Object, Object> useProp(int pid, int uid, int fuid, Context context) {
        // Uses a prop: pid is sent as admin_pid, with uid and fuid.
        JSONObject jsonObject = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("admin_pid", pid);
            json.put("uid", uid);
            json.put("fuid", fuid);
            jsonObject.put("data", json);
            requestdate = jsonObject.toString();
            AppLog.logInfo("useProp:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.ApplyPropPath), requestdate);
            AppLog.logInfo("useProp:responseString", responseString);
            if (responseString != null) {
                // Parsed with the second status-only parser.
                map = ResponseParser.parseStatusOnly2(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 删除我的评论
     *
     * @param type 删除类型，为0时不传
     * @param cid  评论ID
     */
    public HashMap<Object, Object> deleteCommentById(int type, int cid, Context context) {
        // Deletes a comment by cid; type 0 is left out.
        HashMap<Object, Object> map = null;
        String requestdate;
        JSONObject jo = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            // cid is sent as comment_id.
            if (type != 0)
                json.put("type", type);
            json.put("comment_id", cid);
            jo.put("data", json);
            requestdate = jo.toString();
            AppLog.logInfo("deleteCommentById:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.DeleteUserCommentPath), requestdate);
            AppLog.logInfo("deleteCommentById:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseMedals(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 用户购买vip
     *
     * @param pid 产品ID
     */
    public HashMap<Object, Object> buyVipProduct(int pid, Context context) {
        // Buys a VIP product through a JSON body; pid is sent as productId.
        JSONObject jo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("productId", pid);
            jo.put("data", json);
            requestdate = jo.toString();
            AppLog.logInfo("goldExchangeVip:requestdate", requestdate);
            String responseString = HttpHelper.postBody(buildUrl(NetConfig.BuyVipPath), requestdate, "application/json", false);
            AppLog.logInfo("goldExchangeVip:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseVipStatus(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取玩家家族信息
     */
    public HashMap<Object, Object> checkFamily(Context context) {
        // Reads the user's own family; an empty reply is skipped like a null one.
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("checkFamily req", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.CheckMyFamilyPath), requestdate);
            AppLog.logInfo("checkFamily resp", responseString);
            if (!TextUtils.isEmpty(responseString)) {
                map = ResponseParser.parseFamilyInfo2(responseString);
            }
            map = checkSessionExpired(map, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

	/**
	 * 获取微吧秀直播列表
	 */
	public HashMap<Object, Object> getShowSelfMessage(int level) {
		// Reads live rooms; level is sent as type.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true,
					ShowSelfApp.getInstance());
			data.put("type", level);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getShowSelfMsg req", params);
			url = buildUrlWithSkey(NetConfig.UpdateLiveStatusPath);
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getShowSelfMsg resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseRoomVisitors(response);
			}
			hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 获取拍档列表
	 */
	public HashMap<Object, Object> getDancerPartners(int identity, int sort, int startIndex, int requestNum, Context context) {
		// Lists partners: identity is sent as fuid and sort as type; paging fields of -1 are left
		// out.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", identity);
			data.put("type", sort);
			if (startIndex != -1) {
				data.put("startindex", startIndex);
			}
			if (requestNum != -1) {
				data.put("recordnum", requestNum);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getDancerPartner req", params);
			url = buildUrlWithSkey("serv_dp_mine_get.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getDancerPartner resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseUserInfo(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 礼物使用界面的礼物使用记录
	public HashMap<Object, Object> getPropUsageDetail(int admin_pid,
													  int start_index, int record_num, Context context) {
		// Lists usage records of a prop; keys use start_index and record_num.
		String url;
		String responseString;

		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("admin_pid", admin_pid);
			data.put("start_index", start_index);
			data.put("record_num", record_num);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("propUsageDetial:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PropDetailPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("propUsageDetial:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parsePropAndPersons(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 变更视频聊天接听状态
	public HashMap<Object, Object> changePrivateCallStatus(int status,
														   int rate_id, Context context) {
		// Changes the private call status; rate_id is sent as rateid.
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("status", status);
			data.put("rateid", rate_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("changePrivateCallDetial:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PpCallUserSetupPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("changePrivateCallDetial:responseString",
					responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseEventResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取任务列表
	public HashMap<Object, Object> getTaskList(int fuid, Context context) {
		// Lists tasks of fuid.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getTaskList req", params);
			url = buildUrlWithSkey("serv_gethalltask_detail.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getTaskList resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseTaskList(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取星座详细情况
	public HashMap<Object, Object> getTodayLuck(Context context) {
		// Reads the daily fortune; only common fields are sent.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getTodayLuck req", params);
			url = buildUrlWithSkey("serv_fatetoday_get.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getTodayLuck resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseSharePersons(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取微吧秀直播列表
	public HashMap<Object, Object> getInteractShall(int action) {
		// Posts action to the same interaction endpoint as sendPrivilegeRequest, with a different
		// parser.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true,
					ShowSelfApp.getInstance());
			data.put("action", action);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getShowSelfMsg req", params);
			url = buildUrlWithSkey("serv_interact_shall.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getShowSelfMsg resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseBigAvatarAndRoom(response);
			}
			hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 上报分享结果
	public HashMap<Object, Object> shareCallBack(int task_id, int id,
												 int shareType, Context context) {
		// Reports a share: id is sent as type and shareType as share_type.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", id);
			data.put("share_type", shareType);
			domain.put("data", data);
			// task_id goes at the top level next to data, and only when not 0.
			if (task_id != 0) {
				domain.put("task_id", task_id);
			}
			String params = domain.toString();
			AppLog.logInfo("shareCallBack req", params);
			url = buildUrlWithSkey(NetConfig.CompleteTaskPath);
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("shareCallBack resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取私信记录
	public HashMap<Object, Object> getPrivateCallRecords(int start_index,
														 int record_num, Context context) {
		// Lists private call records, page by page.
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("getPrivateCallRecords:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PpCallUserListPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("getPrivateCallRecords:responseString",
					responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseRecords(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 点击礼物或表情 获取礼物列表
	public HashMap<Object, Object> getPropsList(int admin_guard_id, Context context) {
		// Lists props; admin_guard_id is sent as type.
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", admin_guard_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("getPropsList:requestdate", requestdate);
			url = buildUrlWithSkey(NetConfig.PropsPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("getPropsList:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseMoneyAndProps(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Reads the user's balance with a GET. The map is a LinkedHashMap that is never null.
	 */
	public HashMap<Object, Object> getUserMoney(Context context) {
		String url;
		HashMap<Object, Object> hashMap = new LinkedHashMap<Object, Object>();
		try {
			url = buildUrl("v2/users/money");
			String response = HttpHelper.httpGet(url);
			AppLog.logInfo("getMasterHistoryMessages resp", response);
			if (response != null) {
				// The data object is stored under data, possibly null.
				hashMap.put("data", ResponseParser.parseDataObject(hashMap,
						response));
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Lists an anchor's fans groups with a GET.
	 */
	public HashMap<Object, Object> getTrueLoveGroupList(int anchorId) {
		String url = buildUrl(String.format("v2/users/fansGroup/infos/%d",
				anchorId));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getTrueLoveGroupList resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseAllGroups(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	// 获取家族成员列表
	public HashMap<Object, Object> getFamilyMembers(int familyId, int start_index,
													int record_num, Context context) {
		// Lists family members, page by page.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getFamilyMember req", params);
			url = buildUrlWithSkey(NetConfig.FamilyMembersPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyMember resp", response);
			// An empty response is treated the same as null here, so parseFamilyMembers never sees an
			// empty string.
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseFamilyMembers(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 充值（服务器保存订单）
	 *
	 * @param productid ：商品ID
	 */
	public HashMap<Object, Object> tencentRecharge(int id, int productid, Context context) {
		// Saves a payment order with a type and product; goes through buildUrl.
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", id);
			data.put("productid", productid);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("tencentRecharge:requestdate", requestdate);
			url = buildUrl("coreservice/system/qqPayment/saveOrder.do");
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("tencentRecharge:responseString", responseString);
			if (responseString != null) {
				AppLog.logInfo("打印充值的返回值", responseString);
				hashMap = ResponseParser.parseQqPaymentResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 购买座驾
	public HashMap<Object, Object> buyProp(int admin_prop_id, Context context) {
		// Buys a vehicle prop through a JSON body holding adminPropId.
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("adminPropId", admin_prop_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("buyProp:requestdate", requestdate);
			url = buildUrl(NetConfig.MallBuyVehiclePath);
			// Sent as application/json with the flag false.
			responseString = HttpHelper.postBody(url, requestdate,
					"application/json", false);
			AppLog.logInfo("buyProp:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseEventResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 我的靓号
	public HashMap<Object, Object> getMyPretty(Context context) {
		// Reads the user's pretty numbers with a GET.
		HashMap<Object, Object> hashMap = null;
		String url = buildUrl(NetConfig.MyPrettyNoPath);
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getMyPrettyFromHttp resp", json);
		hashMap = json != null ? ResponseParser.parseEntities(json) : null;
		return checkSessionExpired(hashMap, context);
	}

	/**
	 * Reads fans-group info with a GET.
	 */
	public HashMap<Object, Object> getTrueLoveGroupInfo(int familyId) {
		String url = buildUrl(String.format("v2/users/fansGroup/ownInfo/%d",
				familyId));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getTrueLoveGroupInfo resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseGroupInfo(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	/**
	 * Manages a family member; type selects the action.
	 */
	public HashMap<Object, Object> manageFamilyMember(int type, int familyId,
													  int fuid, Context context) {
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			data.put("family_id", familyId);
			data.put("fuid", fuid);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("manageFamilyMember req", params);
			url = buildUrlWithSkey(NetConfig.ManageFamilyMembersPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("manageFamilyMember resp", response);
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 开始领取任务的奖励
	public HashMap<Object, Object> getTaskAward(int fuid, int id, Context context) {
		// Claims a task reward; id is sent as task_id.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("task_id", id);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getTaskAward req", params);
			url = buildUrlWithSkey("serv_rewardhalltask.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getTaskAward resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseStatusDetail(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取家族详情
	public HashMap<Object, Object> getFamilyDetail(int familyId, Context context) {
		// Reads family details; an empty reply is skipped like a null one.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			domain.put("data", data);
			AppLog.logInfo("getFamilyDetial req", domain.toString());
			url = buildUrlWithSkey(NetConfig.FamilyInfoPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyDetial resp", response);
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseFamilyDetail(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 使用靓号
	public HashMap<Object, Object> useMyPretty(Context context) {
		// Reads the pretty number index with a GET, unlike the overload that posts adminPropId.
		HashMap<Object, Object> hashMap = null;
		String url = buildUrl(NetConfig.MyPrettyNoIndPath);
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("useMyPrettyFromHttp resp", json);
		hashMap = json != null ? ResponseParser.parseDataResult(json) : null;
		return checkSessionExpired(hashMap, context);
	}

	/**
	 * Reads the user's own fans-group info with a GET.
	 */
	public HashMap<Object, Object> getOwnTrueLoveGroupInfo(int familyId) {
		String url = buildUrl(String.format("v2/users/fansGroup/info/%d",
				familyId));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getOwnTrueLoveGroupInfo resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseGroupInfo(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	// 获取家族排行榜
	public HashMap<Object, Object> getFamilyBoard(int boardType,
												  int start_index, int record_num, Context context) {
		// Reads a family ranking; boardType is sent as board_type.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("board_type", boardType);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			AppLog.logInfo("getFamilyBoard req", domain.toString());
			url = buildUrlWithSkey(NetConfig.FamilyBoardPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyBoard resp", response);
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseFamilies2(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 拍卖界面的拍卖列表
	public HashMap<Object, Object> getAuctionInfo(int fuid, int gid,
												  Context context) {
		// Reads auction info for a gift. The body is built in the try, and the post runs after it
		// either way.
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("gid", gid);
			domain.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logged and posted even if building threw.
		AppLog.logInfo("getAuctionInfo req", domain.toString());
		String response = HttpHelper.postForm(
				buildUrlWithSkey("serv_getauctiongift.php"),
				domain.toString());
		AppLog.logInfo("getAuctionInfo resp", response);
		if (!TextUtils.isEmpty(response)) {
			hashMap = ResponseParser.parseAuctionInfo(response);
		}
		hashMap = checkSessionExpired(hashMap, context);
		return hashMap;
	}

	/**
	 * Reads wallet props with a form post on a REST path.
	 */
	public HashMap<Object, Object> getArmyContribution(int userid, Context context) {
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getArmyContribution req", params);
			// The user id fills the %s after buildUrl.
			url = String.format(buildUrl("v2/mall/%s"), "" + userid);
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getArmyContribution resp", response);
			if (response != null) {
				hashMap = WalletPropsResult.parseWalletProps(response);
			}
			hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Reads fans-group and member counts with a GET.
	 */
	public HashMap<Object, Object> getGroupAndMemberCount(int uid) {
		String url = buildUrl(String.format(
				"v2/users/fansGroup/groupAndMemberCount/%d", uid));
		String json = HttpHelper.httpGet(url);
		AppLog.logInfo("getGroupAndMemberCount resp", json);
		HashMap<Object, Object> hashMap = json != null ? ResponseParser
				.parseFansStats(json) : null;
		return checkSessionExpired(hashMap, ShowSelfApp.getInstance());
	}

	// 获取家族申请信息
	public HashMap<Object, Object> getFamilyMessages(int familyId,
													 int start_index, int record_num, Context context) {
		// Lists family applications, page by page.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			data.put("startindex", start_index);
			data.put("recordnum", record_num);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getFamilyMessage req", params);
			url = buildUrlWithSkey(NetConfig.FamilyApplyInfoPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getFamilyMessage resp", response);
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseApplicants(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 改变伴侣关系
	public HashMap<Object, Object> changeDancerRelation(int fuid, int type, Context context) {
		// Changes a partner relation; type selects the change.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("type", type);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("changeDancerRelation req", params);
			url = buildUrlWithSkey(NetConfig.UpdateRelationPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("changeDancerRelation resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 购买靓号
	public HashMap<Object, Object> purchaseProp(int admin_prop_id, Context context) {
		// Buys a pretty number; the body holds adminPropId.
		HashMap<Object, Object> hashMap = null;
		String url;
		String responseString;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("adminPropId", admin_prop_id);
			domain.put("data", data);
			String requestdate = domain.toString();
			AppLog.logInfo("buyProp:requestdate", requestdate);
			url = buildUrl(NetConfig.BuyPrettyNoPath);
			responseString = HttpHelper.postForm(url, requestdate);
			AppLog.logInfo("buyProp:responseString", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseDataResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 处理家族申请信息
	public HashMap<Object, Object> deleteFamilyMessage(int familyId, int type,
													   int applyId, Context context) {
		// Handles family applications; applyId 0 is left out.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("family_id", familyId);
			data.put("type", type);
			if (applyId != 0) {
				data.put("id", applyId);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("deleteFamilyMessage req", params);
			url = buildUrlWithSkey(NetConfig.DeleteFamilyApplyInfoPath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("deleteFamilyMessage resp", response);
			if (!TextUtils.isEmpty(response)) {
				hashMap = ResponseParser.parseEventResult(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 获取推荐游戏
	public HashMap<Object, Object> getGameInfo(int type, int gameID,
											   Context context) {
		// Reads recommended games; gameID 0 is left out.
		HashMap<Object, Object> hashMap = null;
		String url;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("type", type);
			if (gameID != 0) {
				data.put("game_id", gameID);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getGameInfo req", params);
			url = buildUrlWithSkey(NetConfig.RecommendGamePath);
			String response = HttpHelper.postForm(url, domain.toString());
			AppLog.logInfo("getGameInfo resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseGameInfo(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getNotifBoxDp(int fuid, int startIndex,
												 int recordNum, Context context) {
		// Lists partner trends for fuid, page by page.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("startindex", startIndex);
			data.put("recordnum", recordNum);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getNotifBoxDP req", params);
			url = buildUrlWithSkey("serv_dp_trend_get.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getNotifBoxDP resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseTrends(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * 管理员启动和禁用礼物滚屏
	 */
	public HashMap<Object, Object> setGiftTrackState(int roomId, int disable, Context context) {
		// Turns gift scrolling on or off for a room.
		HashMap map = null;
		try {
			JSONObject data = new JSONObject();
			addCommonParams(data, true, true, true, context);
			data.put("roomId", roomId);
			data.put("disable", disable);
			// The posted body is the data object itself, without the outer data wrapper.
			String response = HttpHelper.postForm(
					buildUrl("v2/yrooms/setGiftTrackDisable"),
					data.toString());
			AppLog.logError("setGiftTrackState resp", response);
			if (response != null) {
				map = ResponseParser.parseActivity(response);
				// The session check runs only on a non-null parse.
				if (map != null) {
					map = checkSessionExpired(map, context);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Handles a partner request.
	 */
	public HashMap<Object, Object> handleDpRequest(int fuid, int trend_id, int type, Context context) {
		String responseString;
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("fuid", fuid);
			data.put("trend_id", trend_id);
			data.put("type", type);
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("handleDPRequest req", params);
			url = buildUrlWithSkey("serv_dp_reply_request.php");
			responseString = HttpHelper.postForm(url, params);
			AppLog.logInfo("handleDPRequest resp", responseString);
			if (responseString != null) {
				hashMap = ResponseParser.parseEventResult(responseString);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getSpecialNews(int category,
												  int subcategory, int pushid, Context context) {
		// Reads special news; subcategory and pushid of 0 are left out.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("category", category);
			// subcategory is sent as sub_category.
			if (subcategory != 0) {
				data.put("sub_category", subcategory);
			}
			if (pushid != 0) {
				data.put("pushid", pushid);
			}
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getSpecialnews req", params);
			url = buildUrlWithSkey("serv_get_specialnews.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getSpecialnews resp", response);
			if (response != null) {
				hashMap = ResponseParser.parsePushInfo(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public HashMap<Object, Object> getMasterHistoryMessages(int masterid,
															int lastRecordNum, int requestNum, Context context) {
		// Reads older messages of a room.
		String url;
		HashMap<Object, Object> hashMap = null;
		JSONObject domain = new JSONObject();// 容器
		try {
			JSONObject data = new JSONObject();// 拼装内容
			addCommonParams(data, true, true, true, context);
			data.put("roomid", masterid);
			// lastRecordNum is sent as msgid.
			data.put("msgid", lastRecordNum);// 需要加载的第一条记录
			data.put("recordnum", requestNum);// 要加载的总条数
			domain.put("data", data);
			String params = domain.toString();
			AppLog.logInfo("getMasterHistoryMessages req", params);
			url = buildUrlWithSkey("serv_getoldmsg_shall.php");
			String response = HttpHelper.postForm(url, params);
			AppLog.logInfo("getMasterHistoryMessages resp", response);
			if (response != null) {
				hashMap = ResponseParser.parseHistoryMessages(response);
			}
			hashMap = checkSessionExpired(hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}
    
}
