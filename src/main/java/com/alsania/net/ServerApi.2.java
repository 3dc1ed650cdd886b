package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;

import com.devsmart.android.StringUtils;
import com.alsania.domain.RedPacketGameParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.RoomInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.AppLog;

import java.io.File;
import java.util.HashMap;
import org.json.JSONObject;

public class ServerApi {

    private static ServerApi instance;
    public UserInfo currentUser;

    /**
     * Fetches the red packet list for one packet game in a room. The type goes into the URL query
     * while uid goes into the JSON body, so the two travel by different channels. Returns null if
     * building the request throws.
     */
    public HashMap<Object, Object> getChatGiftInfo(int uid, int packetGameId, int roomId, String type) {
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
            // Both ids become strings for the %s slots; for example, roomId 12 and packetGameId 5
            // give "v2/games/redpacket/rooms/12/packetgames/5/packets".
            String url = buildUrlWithParams(String.format("v2/games/redpacket/rooms/%s/packetgames/%s/packets", roomId + "", packetGameId + ""), map);
            String responseString = HttpHelper.postBody(url, postData, "application/json", false);
            AppLog.logInfo("getChatGiftInfo resp", responseString);
            if (responseString != null)
                hashMap=RedPacketGameParser.parseResponse(responseString);
            // This runs even when the response was null, so checkSessionExpired receives a null
            // map in that case.
            hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Posts a comment reply; both user ids and both nicknames are always sent, even when a value
     * is 0 or null.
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
     * Only "system" and "glory" have parsers; any other type returns null, or whatever
     * checkSessionExpired makes of null.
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
     * Sends a room interaction. Optional fields are left out of the body by sentinel: fuid 0, a
     * null note or note1, flag -1, and gameId 0 or below.
     */
    public HashMap<Object, Object> sendPrivilegeRequest(int roomId, int fuid, int action, String note, String note1, int flag,int gameId, int def_anonymous,int pd, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("roomid", roomId);
            body.put("def_anonymous", def_anonymous);
            if (fuid != 0) {
                body.put("fuid", fuid);
            }
            // pd is sent only when it equals 7; any other value is dropped.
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
            AppLog.logError("sendPrivilegeRequest req", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey("serv_interact_shall.php"), reqData);
            AppLog.logError("sendPrivilegeRequest resp", responseString);
            if (responseString != null) {
                // The action is passed to the parser, so how the reply is read depends on the
                // action code.
                hashMap = ResponseParser.parseActionResult(responseString, action);
                // Unlike most calls here, the session check runs only on a non-null parse result.
                if (hashMap != null)
                    hashMap = checkSessionExpired(hashMap, context);
            }

        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Builds a share request. pid and roomId are left out when they are -1, while token and
     * act_name are always present: an empty or null value is sent as "".
     */
    public HashMap<Object, Object> getShareContent(int type, int subtype, int pid, String target, String token, String anickname, String bnickname, String actName, int roomId) {
        JSONObject jsonObj = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, ShowSelfApp.getInstance().getApplicationContext());
            body.put("type", type);
            body.put("subtype", subtype);
            if (pid != -1)
                body.put("pid", pid);
            body.put("target", target);
            if (TextUtils.isEmpty(token))
                token = "";
            body.put("token", token);
            body.put("anickname", anickname);
            body.put("bnickname", bnickname);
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
     * type 1 and type 2 choose between two profile paths. Any other type leaves the path empty,
     * and the request still goes to buildUrlWithSkey("").
     */
    public HashMap<Object, Object> getProfileWithUid(int uid, int type, Context context) {
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            // fuid is sent only for a positive uid; with 0 or less the body carries only the
            // common fields.
            if (uid > 0) {
                body.put("fuid", uid);
            }
            String url = "";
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
                hashMap = ResponseParser.parseUserProfile2(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Unlike the other calls, the result here starts as an empty map, so the caller gets a
     * non-null map even when nothing could be parsed.
     */
    public HashMap<Object, Object> getRechargeDialogState(int uid, int roomID, String saleKey) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        String reqData = null;
        // Only building the JSON is inside the try. If it throws, reqData stays null and the post
        // below still goes out with it.
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, false, ShowSelfApp.getAppContext());
            data.put( "uid", uid);
            data.put("roomId", roomID);
            data.put("saleKey", saleKey);
            jsonObject.put("data", data);
            reqData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses buildUrl rather than buildUrlWithSkey, and addCommonParams above is called with its
        // third flag false.
        String responseString = HttpHelper.postForm(buildUrl(NetConfig.SalesBuyPath), reqData);
        AppLog.logInfo("getRechargeDialogState resp", responseString);
        if (responseString != null) {
            // parseDataObject receives the result map as well as the text, so it may fill keys in
            // directly; the returned object is stored under "data" only when it is non-null.
            JSONObject json = ResponseParser.parseDataObject(hashMap, responseString);
            if (json != null)
                hashMap.put("data", json);
        }
        hashMap = checkSessionExpired(hashMap, ShowSelfApp.getInstance());
        return hashMap;
    }

    /**
     * Version check is a GET with its parameters in the query string, not a JSON body.
     */
    public HashMap<Object, Object> checkAppVersion(int nt, int uid, String version_str, Context context) {
        HashMap<Object, Object> param = new HashMap<>();
        param.put("nt", nt);
        param.put("uid", uid);
        param.put("version_str", version_str);
        String url = buildUrlWithParams(NetConfig.VersionInfoPath, param);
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
     * songId -1 means the song is picked by name, so pointName is sent; otherwise only songId is
     * sent and pointName is ignored.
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
            if (songId == -1)
                body.put("pointName", pointName);
            else
                body.put("songId", songId);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logError("userPointSong:requestdate", reqData);
            // Like the recharge and deduct calls, this path uses buildUrl without the skey.
            String respStr = HttpHelper.postForm(buildUrl("coreservice/custAnchorSong/song/custPointSong.do"), reqData);
            AppLog.logError("userPointSong:responseString", respStr);
            if (respStr != null) {
                hashMap = ResponseParser.parseBalanceResult(respStr, context);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * push_switch carries isRecStreamMsg exactly as passed; the result holds only the status.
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
     * Places an order. fuid and actid are boxed so that null leaves them out; money 0 is left out;
     * status is always sent as 0.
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
     * roomNo is sent as "uid" only for a non-normal search with a non-zero number. isNor also
     * chooses which list key the parser reads from the reply.
     */
    public HashMap<Object, Object> searchShowRooms(int category, String roomName, int startIndex, int recordNum, int roomNo, boolean isNor) {

        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, ShowSelfApp.getInstance());
            // -1 marks startIndex, recordNum and category as unset; an empty or null roomName
            // sends no keyword.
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
            if (!isNor && roomNo != 0) {
                body.put("uid", roomNo);
            }
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("searchShowRooms req", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey("serv_searchroom_shall.php"), reqData);
            AppLog.logInfo("searchShowRooms resp", responseString);
            String listKey;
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
     * All paging fields and the type are always sent, with no sentinel checks.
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
     * The payment fields are passed through unchanged, and the reply is logged twice, once under a
     * second tag.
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
            // Posted without the skey in the URL.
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
     * type 0 and identityID 0 are left out. identityID is sent under the key "category".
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
     * Uploads an image. A null path makes imgFile null, and the file's existence is only logged,
     * not required, before the upload is tried.
     */
    public HashMap<Object, Object> uploadPhoto(int uid, String path, Context context, RoomInfo messageInfo, boolean newHandle) {
        HashMap<Object, Object> hashMap = null;
        try {
            File imgFile = null;
            if (null != path) {
                imgFile = new File(path);
                if (imgFile.exists()) {
                    AppLog.logInfo("audio.isexit()------------>", "true" + path);
                }
            }
            HashMap<Object, Object> param = new HashMap<Object, Object>();
            // platform and isCheckDisable go in the query string, and uid fills the format slot in
            // the upload path.
            param.put("platform", 5);
            param.put("isCheckDisable", false);
            String url = buildUrlWithParams(String.format(NetConfig.UploadMsgPicPath, uid), param);

            String responseString = HttpHelper.uploadFile(url, imgFile, "image");
            AppLog.logInfo("uploadPhoto:responseString", responseString);
            if (responseString != null) {
                hashMap = ResponseParser.parseImageUrls(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
            // messageInfo and newHandle are added after the session check and only to a non-null
            // result, so the caller gets its own context back with the image URLs.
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
     * note null, fuid 0 or below, and productId 0 are left out of the body.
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
     * Third-party login. type picks both the account prefix and the login path, and afterwards it
     * picks which id field is stored on currentUser.
     */
    public HashMap<Object, Object> loginWithWeibo(int type, String sinaid, String token, long expiretime,
                                                  String nickname, String gender, String figureurl_2, int roomId, Context context) {
        // Resets the API base URL before anything else, so this login always targets
        // EnvConfig.ApiBaseUrl whatever was selected before.
        EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, false, context);
            body.put("type", type);
            body.put("roomid", roomId);

            String spath = null;
            // For a type with no case, spath stays null and no account is put in the body, yet the
            // post is still made with that null path.
            switch (type) {
                //新浪
                case 1:
                    // The account is the id with a prefix, for example sinaid "123" becomes
                    // "sina123". Types 5, 7 and 8 send the id with no prefix.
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
                    spath = NetConfig.LoginAltPath;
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
            // The expiry goes into the body as a long, but login() below receives it as a string.
            body.put("token_expire", expiretime);
            body.put("token", token);
            jsonObject.put("data", body);
            String reqData = jsonObject.toString();
            AppLog.logInfo("loginWithWeibo:requestString", reqData);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(spath), reqData);
            AppLog.logInfo("loginWithWeibo:responseString", responseString);
            hashMap = login(responseString, type, sinaid, null, token, String.valueOf(expiretime), context);
            // Local user state is updated only when login() produced a user with login info, so a
            // failed login leaves the saved user unchanged.
            if (currentUser != null && currentUser.getLoginInfo() != null) {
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
                    // Type 8 stores no id on currentUser. Instead, a non-empty msisdn from the
                    // server reply is saved for third-party login; the cast assumes the value is a
                    // String.
                    case 8:
                        // 保存登录信息(server返回的)
                        if (hashMap.containsKey("msisdn") && !StringUtils.isEmptyString((String) hashMap.get("msisdn"))) {
                            String msisdn = (String) hashMap.get("msisdn");
                            UserLoginPrefs.getInstance().setThirdPartyLogin(8, msisdn, token, "");
                        }
                        break;
                }
                // Login type and token are set last so that every branch above saves them, and the
                // user is persisted only after that.
                currentUser.setLoginType(type);
                currentUser.setToken(token);

                PreferenceUtils.saveUser(context, currentUser);
            }
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * Posts feedback with the current version; the reply is parsed as app version data.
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
     * Family edit. Every boxed or string field that is null is left out, and a null path sends no
     * poster or medal file.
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
            if (family_class != null)
                body.put("family_curr_class", family_class.intValue());
            if (family_notice != null)
                body.put("family_notice", family_notice);
            File poster = null, medal = null;
            if (posterPath != null) {
                poster = new File(posterPath);
            }
            if (medalPath != null) {
                medal = new File(medalPath);
            }
            json.put("data", body);
            AppLog.logInfo("cmupFamily req", json.toString());
            // The JSON text goes as a multipart field next to the two files, which are named
            // "poster" and "medal".
            String responseString = HttpHelper.uploadFilesMultipart(buildUrlWithSkey(NetConfig.EditFamilyPath), poster, medal, json.toString(), "poster", "medal");
            AppLog.logInfo("cmupFamily resp", responseString);
            // An empty reply is skipped as well as a null one, which differs from the null-only
            // checks elsewhere.
            if (!TextUtils.isEmpty(responseString)) {
                hashMap = ResponseParser.parseFamilyClass(responseString);
            }
            hashMap = checkSessionExpired(hashMap, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Always returns null; none of the arguments are used.
     */
    public HashMap<Object, Object> requestStub(int id, String addr, String funcName, String bodyStr, int method, Context context) {
        return null;
    }

    /**
     * Always returns null, like requestStub.
     */
    public HashMap<Object, Object> requestStubExtended(int id, String addr, String funcName, String bodyStr, int method, String jsonExStr, String cookieStr, Context context) {
        return null;
    }

    /**
     * Quick login. Like loginWithWeibo, it first resets the API base URL.
     */
    public HashMap<Object, Object> loginWithRapid(int type, String gender, String nickName, String locationFull, Context context) {
        EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
        JSONObject jsonObject = new JSONObject();
        HashMap<Object, Object> hashMap = null;
        try {
            JSONObject body = new JSONObject();
            addCommonParams(body, true, true, true, context);
            body.put("type", type);
            // Type 1 sends only the common fields and the type; type 2 also sends location, gender
            // and nickname. Any other type is sent as type 1 is.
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
            // The parser runs even when the response is null, and no session check is made on this
            // path.
            hashMap = ResponseParser.parseRapidLoginResult(responseString, context);
        } catch (Exception localIOException) {
            localIOException.printStackTrace();
        }

        return hashMap;
    }

    /**
     * status 0 is left out. fail_descr is left out only when it equals ""; a null is passed to
     * put, and org.json's put with a null value removes the key rather than adding it.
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
            // The same mediaId is sent as "vid" for video and as "mid" otherwise.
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
    }

}
