package com.alsania.net;

import android.content.Context;
import android.content.Intent;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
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

public class ServerApi {
	private static ServerApi instance = null;
	
	/**
	 * Public and mutable; any caller may replace it.
	 */
	public UserInfo currentUser;
	
    /**
     * Lazy creation without locking, so two threads calling at once can each build an instance.
     */
    public static ServerApi getInstance(){
    	if(instance == null){
    		instance = new ServerApi();
    	}
    	return instance;
    }

	private ServerApi() {
	}
	
	private void putOptionalParam(JSONObject data, List<String> optionalParams, String param,
            int value, String paramName) {
	    try {
            // A non-null string wins over the int, and the int is sent only when positive; only a
            // field actually written is recorded in optionalParams, so a skipped value leaves both
            // untouched.
            if (param != null) {
                data.put(paramName, param);
            } else if (value > 0) {
                data.put(paramName, value);
            } else {
                return;
            }
            optionalParams.add(paramName);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
	}
	
	private void sendBroadcastOnCode(HashMap<Object, Object> returndata,
            Context context) {
        if (returndata == null) {
            return;
        }
        // Unboxing throws NullPointerException when the map has no status code entry.
        int statuscode = (Integer) returndata
                .get(NetConfig.StatusCodeKey);
        // Only the default status code broadcasts notificationAction; any other code sends
        // nothing.
        if (NetConfig.DefaultCode == statuscode) {
            Intent intent = new Intent();
            intent.setAction(PathConfig.notificationAction);
            context.sendBroadcast(intent);
        }
    }
    
    public String buildUrl(String otherURI){
    	StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append(EnvConfig.getServerHost());
    	urlBuffer.append("/");
    	if(otherURI!=null)
    		urlBuffer.append(otherURI);
    	int skeyver = PreferenceUtils.loadSystemInfo(ShowSelfApp.getInstance().getApplicationContext()).getSkeyVersion();
    	String atoken = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext()).getAccessToken();
		// The query starts with "?" unless otherUri already carries one, so callers may pass a
		// path with its own query string; the access token is appended raw, and a null token
		// becomes the literal text "null".
		urlBuffer.append((urlBuffer.toString().contains("?")? "&skeyver=" : "?skeyver=") + skeyver + "&is_android=1" + "&accessToken=" + atoken );
		  
		// 日志中隐藏accessToken
		String logUrl = (atoken == null || atoken.isEmpty()) ? urlBuffer.toString() : urlBuffer.toString().replace(atoken, "***");
		AppLog.logInfo("hostaddress：", logUrl);
		
		// Version, channel and tag are appended after the log line, so the logged URL lacks them.
		String version = AppInfo.getInstance().getVersion();
		String channelId = "";
		try {
			// If encryption throws, the request still goes out with an empty "c" value.
			channelId = DesCrypto.encrypt(NetConfig.getChannelId(ShowSelfApp.getInstance().getApplicationContext()), Utils.getCryptKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		urlBuffer.append("&ver=" + version + "&c=" + channelId + "&subver=" + version + "&tag=android_sc_appver");
		return urlBuffer.toString();
    }
    
	public String buildUrlWithParams(String otherURI , HashMap<Object ,Object> p){
    	StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append(EnvConfig.getServerHost());
    	urlBuffer.append("/");
    	if(otherURI!=null)
    		urlBuffer.append(otherURI);
    	int skeyver = PreferenceUtils.loadSystemInfo(ShowSelfApp.getInstance().getApplicationContext()).getSkeyVersion();
    	String atoken = PreferenceUtils.loadUser(ShowSelfApp.getInstance().getApplicationContext()).getAccessToken();
    	urlBuffer.append((urlBuffer.toString().contains("?")? "&skeyver=" : "?skeyver=") + skeyver + "&is_android=1" + "&accessToken=" + atoken ); 
    	// p is iterated in its own order, so a LinkedHashMap keeps insertion order in the URL;
    	// keys and values are not URL-encoded, and a null p throws.
    	Iterator<Map.Entry<Object, Object>> it = p.entrySet().iterator();   
    	  
		while (it.hasNext()) {
			Map.Entry<Object, Object> entry = it.next();
			urlBuffer.append("&" + entry.getKey()+"="+entry.getValue());
		}
		String version = AppInfo.getInstance().getVersion();
		String channelId = "";
		try {
			channelId = DesCrypto.encrypt(NetConfig.getChannelId(ShowSelfApp.getInstance().getApplicationContext()), Utils.getCryptKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike buildUrl, the log line here comes after all parameters, so the logged URL is
		// complete apart from the masked token.
		urlBuffer.append("&ver=" + version + "&c=" + channelId + "&subver=" + version + "&tag=android_sc_appver");
		 
		// 日志中隐藏accessToken
		String logUrl = (atoken == null || atoken.isEmpty()) ? urlBuffer.toString() : urlBuffer.toString().replace(atoken, "***");
		AppLog.logInfo("hostaddress：", logUrl);
		return urlBuffer.toString();

	}
    
	// 聊天界面获取礼物详情
	public HashMap<Object, Object> getChatGiftInfo(int uid) {
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			datapObject.put("fuid", uid);

			requestObject.put("data", datapObject);
			String requestString = requestObject.toString();
			AppLog.logInfo("getChatGiftInfo req", requestString);
			String url = buildUrlWithSkey("serv_getgift_detail.php");
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getChatGiftInfo resp", responseString);
			if (null != responseString) {
				result = ResponseParser.parseGiftDetail(responseString);
			}
			result = checkSessionExpired(result,
					ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<Object, Object> getAffinity(int myid, int fuid) {
		HashMap<Object, Object> result = null;
		HashMap<Object, Object> p = new HashMap<Object, Object>();
		putAccessToken(p, ShowSelfApp.getInstance());

		// The ids are formatted into the path, and the access token goes into the query map.
		String urlc = buildRestUrl(String.format("v2/closenessservices/users/%s/closeness/%s", "" + myid, "" + fuid), p);
		AppLog.logInfo("getAffinity req", urlc);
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
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			datapObject.put("anchor_uid", anchor_uid);
			datapObject.put("roomid", showId);
			datapObject.put("res_ver", version);
			requestObject.put("data", datapObject);

			AppLog.logInfo("syncReq", requestObject.toString());
			String url = buildUrlWithSkey("serv_getnotif_shall.php");
			String responseString = HttpHelper.postForm(url,
					requestObject.toString());
			AppLog.logInfo("syncResp", responseString);
			if (null != responseString) {
				// Unlike the other requests, this result never goes through checkSessionExpired.
				result = ResponseParser.parseSyncStatus(responseString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<Object, Object> getNearbyUsersWithType(int type, int startIndex,
			int recordNum, double longitude, double latitude, Context context) {
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, false, false, true, context);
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
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("fuid", uid);
			// The order id is sent under the key "type", which is also what selects the payment
			// path below.
			datapObject.put("type", ourOrderId);
			datapObject.put("productId", productId);
			datapObject.put("fee", price);
			datapObject.put("channelId", channelId);
			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("recharge:requestdate", requestString);
			String url;
			// Order type 116 picks the Alipay path; every other value, including unknown ones,
			// goes to the WeChat path. These URLs are built with buildUrl rather than
			// buildUrlWithSkey.
			if(ourOrderId == 116){
				url = buildUrl(NetConfig.AlipayAppChannelPath);
          	}else{
          		url = buildUrl(NetConfig.WeixinAppChannelPath);
          	}
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("recharge:responseString", responseString);
			if (null != responseString) {
				AppLog.logInfo("打印充值的返回值", responseString);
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
			String url = buildUrlWithSkey("serv_getvisiters_shall.php");
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("getShowMembers resp", responseString);
			if (null != responseString) {
				result = ResponseParser.parseAdminList(responseString);
				// The request type is stored in the result so the caller can tell which list it
				// was.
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
				result = ResponseParser.parseGiftList(responseString, type);
			}
			result = checkSessionExpired(result,
					ShowSelfApp.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<Object, Object> getSingleBoard(int startIndex, int recordNum,
			int orderBy, int category, int cons , int type, int cityId,int countryId, Context context) {
		HashMap<Object, Object> p = new LinkedHashMap<Object, Object>();
        p.put("startindex", startIndex);
        p.put("recordnum", recordNum);
        p.put("category",category);
        // City is always sent as 0; for ranking types above 0 the location goes in area_id
        // instead, and countryId is never sent.
        p.put("city",0);
        // type 0 sends the subcategory and xc_rank fields, a positive type sends gender and area,
        // and a negative type sends neither group and no type.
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
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			// Parameter names do not match the keys they fill: type goes out as "uid", tip as
			// "fuid" and price as "used".
			datapObject.put("admin_pid", objid);
			datapObject.put("uid", type);
			datapObject.put("fuid", tip);
			datapObject.put("used", price);
			// -1 means "not given": roomid and type are left out of the request entirely.
			if(id != -1)
				datapObject.put("roomid", id);
			if(sid != -1)
				datapObject.put("type", sid);

			requestObject.put("data", datapObject);

			String requestString = requestObject.toString();
			AppLog.logInfo("buyProp:requestdate", requestString);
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
		// Starts as an empty map, not null, so the session check below always gets a map even when
		// the request fails.
		HashMap<Object, Object> result = new HashMap<Object, Object>();
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true,ShowSelfApp.getInstance());
			datapObject.put("roomid", showUid);
			// -1 counts and a null tag leave the matching field out; a zero template id is also
			// omitted.
			if(tag != null)
				datapObject.put("category", tag);
			if(flowerCount != -1)
				datapObject.put("send_num", flowerCount);
			if(giftCount != -1)
				datapObject.put("giftcount", giftCount);
			datapObject.put("type", chargeType);
			datapObject.put("fuid", fuid);
			datapObject.put("gids", flowCount);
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
				// A literal "fail" body is treated as a connection failure and recorded as
				// connect=1 without any JSON parsing.
				if (responseString.equals("fail")) {
					result.put("connect", 1);
				} else {
					result.put("connect", 0);
					JSONObject jObj = new JSONObject(responseString);
					JSONObject statusObj = jObj
							.optJSONObject(ResponseParser.statusKey);
					JSONObject dataJsonObject = jObj
							.optJSONObject(ResponseParser.dataKey);
					if (statusObj == null) {
						// A response without a status object returns null right away and skips the
						// session check.
						return null;
					}
					int statuscode = Integer
							.parseInt(statusObj.optString("statuscode"));
					String message = statusObj.optString("message");
					result.put(NetConfig.StatusCodeKey, statuscode);
					result.put(NetConfig.MessageKey, message);
					if (statuscode == 0) {
						// A zero status with no data object throws NullPointerException here; the
						// outer catch swallows it.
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
						JSONArray giftList = dataJsonObject
								.optJSONArray("gift_list");
						if (giftList != null && giftList.length() > 0) {
							// LinkedHashMap keeps the server's tab order; a repeated tag replaces
							// the earlier entry while keeping its first position.
							Map<String, Map<String, ShopGift>> gList = new LinkedHashMap<String, Map<String, ShopGift>>();
							for (int i = 0; i < giftList.length(); i++) {
								JSONObject jobj = giftList.optJSONObject(i);
								String key = jobj.optString("tag");
								Map<String, ShopGift> map = ShopGift
										.parseGifts(key, jobj);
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
		result = checkSessionExpired(result,
				ShowSelfApp.getInstance());
		return result;
	}

	public HashMap<Object, Object> getUserAlbum(int targetUid, int type, int sex, int startIndex,
			int recordNum, Context context) {
		HashMap<Object, Object> result = null;
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, context);
			if(targetUid > 0)
				datapObject.put("fuid", targetUid);
			// Gender is sent only together with a positive type; a non-positive targetUid sends no
			// fuid.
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
				// If the parser returns null this throws, and the catch returns null without the
				// session check.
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
		HashMap<Object, Object> result = new HashMap<Object, Object>();
		// post方式请求
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();
			addCommonParams(datapObject, true, true, true, ShowSelfApp.getInstance());
			if (tag != null)
				datapObject.put("category", tag);
			datapObject.put("fuid", fuid);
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
				// A null response leaves the empty map from above; otherwise the parser's map
				// replaces it.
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
		HashMap<Object, Object> result = null;
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject datapObject = new JSONObject();

			addCommonParams(datapObject, true, true, true, context);
			datapObject.put("roomid", roomId);
			datapObject.put("greetings", greetings);
			datapObject.put("start_show", start_show);
			// Zero type and zero replay_id are left out of the request.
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
				// The response is logged a second time at error level.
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
			// -1 leaves out the "weixin" field; a zero vip id and null card number or password are
			// left out too.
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

			String requestString = requestObject.toString();
			// 日志中隐藏充值卡密码
			AppLog.logInfo("recharge:requestdate", (cardpw == null || cardpw.isEmpty()) ? requestString : requestString.replace(cardpw, "***"));
			String url;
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
			String url = buildUrlWithSkey(NetConfig.UpdateFriendshipLegacyPath);
			String responseString = HttpHelper.postForm(url, requestString);
			AppLog.logInfo("updateFriendship:responseString", responseString);
			if (null != responseString) {
				result = ResponseParser.parseEventResult(responseString);
				// Throws if the parser returns null; the catch then returns null.
				result.put("type", type);
				result.put("fuid", uid);
				result.put("subscribe", del);
				// These values echo the call's inputs back to the caller alongside the server
				// result.
				result.put("ifShowSubscriptionDialog", mutualFlag);
				result.put("addLoveGuideMsg",addLoveGuideMsg);
				
				try {
					JSONObject jObj = new JSONObject(responseString);
					JSONObject dataJsonObject = jObj
							.optJSONObject("data");
					if (dataJsonObject != null) {
						int isAnchor = dataJsonObject.optInt("isAnchor");
						result.put("isAnchor", isAnchor);
					}
					
					// Defaults isAnchor to 0 when the response has no data object; if the second
					// parse throws, the key may be missing.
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
  			// Uses buildUrl, so this call gets no skey-signed URL.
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
    
}
