package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import com.alsania.domain.AppInfo;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.LogUtils;
import com.alsania.utils.SettingsStore;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Every request method follows one pattern: build the request, call HttpHelper, parse the reply
 * into a HashMap, then pass it through checkSessionExpired. A method returns null when there is no
 * reply or when an exception is caught, so callers must null-check before reading keys.
 */
public class ServerApi {
    private static ServerApi instance;

    public UserInfo currentUser;

    /**
     * Parses a login reply and, on success, stores the user and the server settings. It returns
     * the parsed map whatever the status, or null when response is null or parsing yields nothing.
     */
    public HashMap<Object, Object> handleLoginResult(String response, int userType, Context context) {
        HashMap<Object, Object> loginResults = null;

        if (response != null) {
            loginResults = ResponseParser.parseLoginInfo(response, context);
            // A status code of 0 means success. The cast unboxes the value, so the parsed map must
            // contain STATUS_CODE_KEY whenever it is non-null.
            if (loginResults != null && (Integer) loginResults.get(NetConfig.STATUS_CODE_KEY) == 0) {
                ShowSelfApp.setAppLaunched(false);
                // currentUser is replaced only on a successful status. A failed login keeps the
                // previous user.
                currentUser = (UserInfo) loginResults.get("loginresult");
                AppInfo ui = AppInfo.getInstance();
                // Settings and the user are saved only when the server returned an access token. A
                // successful status without a token changes currentUser but persists nothing.
                if (currentUser.getAccessToken() != null) {
                    // The poll interval has a floor of 15: a server value of 10 or 15 becomes 15,
                    // and 30 stays 30.
                    if (currentUser.getPollInterval() <= 15) {
                        ui.setPollInterval(15);
                    } else {
                        ui.setPollInterval(currentUser.getPollInterval());
                    }
                    // The sync interval has a floor of 1: 0 or a negative value becomes 1, and 5
                    // stays 5.
                    if (currentUser.getSyncInterval() < 1) {
                        ui.setSyncInterval(1);
                    } else {
                        ui.setSyncInterval(currentUser.getSyncInterval());
                    }

                    // URL and port are replaced only as a pair, and only when both are usable.
                    // This means the stored endpoint is never half-updated.
                    if (currentUser.getServerUrl() != null && currentUser.getServerPort() > 0) {
                        ui.setServerUrl(currentUser.getServerUrl());
                        ui.setServerPort(currentUser.getServerPort());
                    }

                    // System info is saved before the user. Both writes happen only on the token
                    // path above.
                    SettingsStore.saveSystemInfo(context, ui);
                    SettingsStore.saveUser(context, currentUser);
                }
            }
        }
        return loginResults;
    }

    /**
     * Logs in with account and password and returns the map from processLoginResult, or null on
     * any exception.
     */
    public HashMap<Object, Object> loginWithAccount2(String email, String pwd, Context context) {
        // The current API URL is reset to the base URL before any URL is built. buildUrlWithSkey
        // below therefore resolves against the base URL even if an earlier call switched it.
        EnvConfig.setCurrentApiUrl(EnvConfig.ApiBaseUrl);
        HashMap<Object, Object> loginResult = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // This call passes false as its third flag, unlike the other requests in this class,
            // which pass true.
            addCommonParams(data, true, true, false, context);
            data.put("account", email);
            data.put("pass", pwd);
            root.put("data", data);

            String jsonString = root.toString();

            String url = buildUrlWithSkey(NetConfig.LOGIN_URL);
            String response = HttpHelper.postForm(url, jsonString);
            LogUtils.logInfo("loginWithAccount:responseString", response);

            // A user type of 0 is passed here. The two trailing nulls fill arguments this account
            // login does not use.
            loginResult = processLoginResult(response, 0, email, pwd, null, null, context);
        } catch (Exception err) {
            err.printStackTrace();
            // Any failure, including a network or parse error, yields null rather than a partial
            // map.
            loginResult = null;
        }

        return loginResult;
    }


    /**
     * 亲密度服务接口
     */
    public HashMap<Object, Object> getAffinityRules() {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        // This GET carries only the access token as a query parameter, with no common params.
        putAccessToken(queries, ShowSelfApp.getInstance());
        String url = buildUrlWithParams2("v2/closenessservices/rules", queries);
        LogUtils.logInfo("getAffinityRules req", url);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getAffinityRules resp", response);
        if (response != null) {
            result = ResponseParser.parseThemeResponse(response);
        }
        // checkSessionExpired runs even when result is null, so its null handling decides what a
        // missing reply returns.
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

    /**
     * 竞技主播：请求主播进行红包游戏的相关倒计时
     */
    public HashMap<Object, Object> getRedPacketCountdown(int rid) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());

            String jsonStr = root.toString();

            // The room id is formatted into the path as a string. Paging or other inputs are not
            // sent.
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
     * GET request whose paging goes in the query string. gid is appended to the path as is.
     */
    public HashMap<Object, Object> getArmyContribution(int gid, int startIndex, int recordNum) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        queries.put("startindex", startIndex); //起始位置 start
        queries.put("recordnum", recordNum); //查询数量 limit

        // buildUrlWithParams is used here, not buildUrlWithParams2. The two builders are not
        // interchangeable across endpoints.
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
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        queries.put("startindex", startIndex); //起始位置 start
        queries.put("recordnum", recordnum); //查询数量 limit
        //初始化URL WeekType 可选参数为：this(本周排行)，last(上周排行)
        String weekType = status == 1 ? "this" : "last";
        // Paging is sent as query parameters on a GET, not in a JSON body.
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
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
            // For each of the following optional fields, -1 means "omit". Any other value,
            // including 0, is sent.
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
            // This endpoint takes the JSON body by POST on the skey URL.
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
     * All five values are always sent. No sentinel omits any of them.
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
            String url = buildUrlWithSkey(NetConfig.ACTIVITY_VOTERS_URL);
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
     * The type, together with the paging, selects which page of gifts the server returns.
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

            String url = buildUrlWithSkey(NetConfig.RECEIVE_GIFTS_URL);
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
        HashMap<Object, Object> result = null;
        // The paging values are sent twice: in the query string and in the JSON body.
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, con);

            HashMap<Object, Object> queries = new HashMap<>();
            queries.put("startindex", startIndex);
            queries.put("recordnum", limit);
            // The token is read from the stored user, not from currentUser. This needs a saved
            // user, since loadUser's result is dereferenced directly.
            queries.put("accessToken", SettingsStore.loadUser(con).getAccessToken());

            data.put("uid", userId);
            data.put("startindex", startIndex);
            data.put("recordnum", limit);

            root.put("data", data);

            String jsonString = root.toString();
            // String.format has no arguments here, so the built URL passes through unchanged as
            // long as it holds no format specifiers.
            String url = String.format(ServerApi.getInstance().buildUrlWithParams2("v2/rooms/replay/" + userId, queries));
            LogUtils.logInfo("getMyViedo:requestdate", jsonString);

            // Although the endpoint is a REST-style path, it is called with POST and a JSON body.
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
            String url = buildUrlWithSkey(NetConfig.PUBLISH_FAMILY_DISCUSS_URL);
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
     * The system gift list is paged by startindex and recordnum in the body.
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

            String url = buildUrlWithSkey(NetConfig.SYSTEM_GIFTS_URL);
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

    public HashMap<Object, Object> sendActivityDiscussMessage(int aid, int category, String note, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {

            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);

            data.put("act_id", aid);

            // A category of 0 is omitted from the request. Every other value is sent.
            if (category != 0) {
                data.put("category", category);
            }

            data.put("note", note);

            root.put("data", data);

            String jsonString = root.toString();
            LogUtils.logInfo("sendActivityDiscussMessage:requestdate", jsonString);

            String url = buildUrlWithSkey(NetConfig.ACTIVITY_DISCUSS_URL);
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
     * Posts only the target user id on top of the common params.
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
            String url = buildUrlWithSkey(NetConfig.PRIVATE_CALL_STATE_URL);
            String responseString = HttpHelper.postForm(url, jsonstr);
            LogUtils.logInfo("checkPrivateCallState:responseString", responseString);

            if (responseString != null) {
                result = ResponseParser.parseAuctionInfo(responseString);
            }
            //检测SESSION过期(包括其它错误)
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    /**
     * The body holds just the common params, so the result depends only on the session they carry.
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
            String url = buildUrlWithSkey(NetConfig.PRIVATE_CALL_DETAIL_URL);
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
     * 使用靓号
     */
    public HashMap<Object, Object> useMyPretty2(Context context, int adminPropId) {
        // Unlike most methods, this one uses buildUrl without the skey. The body is a bare object
        // holding adminPropId, with no common params and no "data" wrapper.
        String url = buildUrl(NetConfig.USE_PRETTY_NUMBER_URL);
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
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> parmas = new HashMap<>();
        putAccessToken(parmas, ShowSelfApp.getInstance());
        // The "%s" placeholder must survive buildUrlWithParams2 unchanged, because songId is
        // substituted only after the query string is appended. For example,
        // "v2/song/%s?accessToken=..." becomes "v2/song/42?accessToken=...". A '%' inside a query
        // value would break this format call.
        String url = String.format(buildUrlWithParams2("v2/song/%s", parmas), songId);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getRoomMember resp", response);
        if (response != null) {
            result = ResponseParser.parseSongList(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }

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
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.SEARCH_FAMILY_URL), root.toString());
            LogUtils.logInfo("searchFamily resp", responseString);
            // TextUtils.isEmpty skips an empty reply as well as a null one. The other methods skip
            // only null.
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
     * An empty reply is treated like no reply and leaves result null.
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
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.FAMILY_DISCUSS_URL), root.toString());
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
            String url = buildUrlWithSkey(NetConfig.ACTIVITY_USER_COMMENTS_URL);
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
     * type selects the list. Paging works as in the other list calls.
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
            String url = buildUrlWithSkey(NetConfig.ACTIVITY_LIST_URL);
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
        HashMap<Object, Object> result = null;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);
            data.put("roomid", roomid);
            data.put("type", type);
            String fileType = "image";
            // A null path gives a null File, which is handed straight to uploadFile.
            File file = filePath != null ? new File(filePath) : null;
            // Type 2 uploads audio and sends a duration. Every other type uploads an image and
            // ignores duration.
            if (type == 2) {
                data.put("duration", duration);
                fileType = "audio";
            }
            root.put("data", data);

            String jsonStr = root.toString();
            LogUtils.logInfo("roomUploadFile req", jsonStr);
            // The upload sends the JSON string alongside the file in one request.
            String url = buildUrlWithSkey("serv_upload_shall.php");
            String response = HttpHelper.uploadFile(url, file, null, jsonStr, fileType, mContext);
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
     * The reply is parsed for a single user's state within one activity.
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
            String url = buildUrlWithSkey(NetConfig.ACTIVITY_USER_INFO_URL);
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
     * The order is created with the product id and openid. The reply is parsed as a recharge
     * order.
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
            // The payment order is posted to buildUrl, not the skey URL, with the common params
            // inside "data".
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
     * Posts the package id. The reply is parsed as a generic event result.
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
            String url = buildUrlWithSkey(NetConfig.GIFT_PACKAGE_URL);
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
     * The body holds only the common params. The reply is parsed by parseWealthUsers.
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
            String requestUrl = buildUrlWithSkey(NetConfig.PROP_SORT_URL);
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
        // Plain GET with the id formatted into the path. No common params and no token are added
        // here.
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
     * Runs a song search as a GET, with the token and search text in the query.
     */
    public HashMap<Object, Object> searchSong(String tag) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> parmas = new HashMap<>();
        putAccessToken(parmas, ShowSelfApp.getInstance());
        try {
            // The search text is URL-encoded before it goes into the query. If encoding fails,
            // searchTxt is left out and the search is sent without it.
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

    public HashMap<Object, Object> updateProfileForUser(String field, String value, Context mContext) {
        HashMap<Object, Object> result = null;

        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, mContext);

            // The field name is sent both as the value of "field" and as the key of the new value.
            // For example, field "nickname" with value "Ann" gives
            // {"field":"nickname","nickname":"Ann"}. If either argument is null, only the common
            // params are posted.
            if (field != null && value != null) {
                data.put("field", field);
                data.put(field, value);
            }

            root.put("data", data);
            String jsonstr = root.toString();
            LogUtils.logInfo("updateProfileForUser:requestdate", jsonstr);

            String url = buildUrlWithSkey(NetConfig.UPDATE_PROFILE_URL);
            String responseString = HttpHelper.postForm(url, jsonstr);

            LogUtils.logInfo("updateProfileForUser:responseString", responseString);

            if (responseString != null) {

                result = ResponseParser.parseUserLevels(responseString);
            }
            result = checkSessionExpired(result, mContext);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return result;
    }

    public HashMap<Object, Object> getShowSelfMsg() {
        HashMap<Object, Object> result = null;
        // The dateline is in seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
        long dateline = System.currentTimeMillis() / 1000L;
        JSONObject root = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            addCommonParams(data, true, true, true, ShowSelfApp.getInstance());
            // msgbox is always sent as 1 by this method.
            data.put("msgbox", 1);
            data.put("dateline", dateline);
            root.put("data", data);
            String jsonStr = root.toString();
            LogUtils.logInfo("getShowSelfMsg req", jsonStr);
            String url = buildUrlWithSkey(NetConfig.SHOWSELF_MSG_URL);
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
     * Posts the anchor uid to the prop endpoint on the skey URL.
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
     * GET with paging in the query and the group id in the path.
     */
    public HashMap<Object, Object> getTrueLoveGroupMemberList(int id, int startindex, int recordnum) {
        HashMap<Object, Object> result = null;
        HashMap<Object, Object> queries = new HashMap<>();
        // This endpoint uses the key "startIndex" with a capital I, while the others use
        // "startindex". The two are not interchangeable.
        queries.put("startIndex", startindex); //起始位置 start
        queries.put("recordnum", recordnum); //查询数量 limit

        // %d formats the int id directly into the path, for example
        // "v2/users/fansGroup/members/7".
        String url = buildUrlWithParams(String.format("v2/users/fansGroup/members/%d", id), queries);
        String response = HttpHelper.httpGet(url);
        LogUtils.logInfo("getTrueLoveGroupMemberList resp", response);
        if (response != null) {
            result = ResponseParser.parseMemberList2(response);
        }
        result = checkSessionExpired(result, ShowSelfApp.getInstance());
        return result;
    }


    /**
     * 拉取当前活动信息
     */
    public HashMap<Object, Object> getActivityDetailInfo(int act_id, int startindex, int recordnum, int fuid, Context context) {
        // Fetches one activity with a page of its entries. The id is sent as "aid" even though the
        // parameter is act_id.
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
            String url = buildUrlWithSkey(NetConfig.ACTIVITY_DETAIL_URL);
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
}
