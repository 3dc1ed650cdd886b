package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import java.util.HashMap;
import org.json.JSONObject;

public class ServerApi {
    /**
     * The static instance field is declared here, but this class never assigns it.
     */
    private static ServerApi instance;
    public UserInfo currentUser;

    /**
     * Posts the push flag, the type and the target user id to the friendship endpoint. Only a null
     * body is skipped; an empty string still goes to the parser. Any exception inside the try is
     * printed and yields null, or the map as it stood, instead of being thrown.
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
            // The form body is the whole {"data": {...}} string. buildUrlWithSkey decides the
            // final URL for the path constant.
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.UpdateFriendshipPath), requestdate);
            AppLog.logInfo("setMessage:responseString", responseString);
            if (responseString != null) {
                map = ResponseParser.parseStatusOnly(responseString);
            }
            // The session check runs on every path, including when map is still null because the
            // body was null.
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
        JSONObject jo = new JSONObject();
        JSONObject json = new JSONObject();
        // addCommonParams runs outside the try. Only the put of "data" is guarded, and the network
        // call and parsing below have no catch, so their exceptions reach the caller.
        addCommonParams(json, true, true, true, context);
        try {
            jo.put("data", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jo.toString();
        String response = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetGridRewardPath), jsonStr);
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
        HashMap<Object, Object> params = new HashMap<>();
        params.put("armyGroupId", armyGroupId);
        // A GET with the group id in the query string and no common params. The session check
        // still uses the application context because this call takes no Context.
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
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, ShowSelfApp.getAppContext());
            jo.put("data", json);
            AppLog.logInfo("getShowRoomTheme req", jo.toString());
            // The request JSON built above is only logged. The GET sends just the room id in the
            // path, so the common params never reach the server here. For example, roomId 1024
            // gives the path "v2/homepage/rooms/1024".
            String resp = HttpHelper.httpGet(String.format(buildUrl("v2/homepage/rooms/%s"), "" + roomId));
            AppLog.logInfo("getShowRoomTheme resp", resp);
            if (resp != null) {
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
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", roomid);
        params.put("costMoney", costMoney);
        // The join call posts an empty JSON object "{}" as its body. The room id and cost travel
        // as URL parameters, and gid goes into the path, so gid 7 gives
        // "v2/users/fansGroup/join/7".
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
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.GetPhotoCommentsPath), requestdate);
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
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.MyAttentionPath), requestdate);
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
        JSONObject jo = new JSONObject();
        JSONObject joData = new JSONObject();
        // The common params are added outside the try block. Type 4 is hard-coded in the request.
        // The post and the parse below are not wrapped, so their exceptions propagate to the
        // caller.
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
        HashMap<Object, Object> params = new HashMap<>();
        params.put("armyGroupId", armyGroupId);
        // This uses the same query as getArmyContribution but a different path and parser. The log
        // tag is shared with that method.
        String resp = HttpHelper.httpGet(buildUrlWithParams("armyservice/custarmygrouprank/memberrank/top", params));
        AppLog.logInfo("getArmyContribution resp", resp);
        HashMap<Object, Object> map = null;
        if (resp != null) {
            map = ResponseParser.parseArmyContribution2(resp);
        }
        return checkSessionExpired(map, ShowSelfApp.getAppContext());
    }

    /**
     * 兑换钻石
     */
    public HashMap<Object, Object> convertCoin(int lid) {
        // Unlike the other calls, this map starts empty rather than null. A null response
        // therefore still reaches checkSessionExpired with an empty map.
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
                // The body is compared with the literal "fail" before any JSON parsing. When it
                // matches, the map holds only "connect" = 1 and no status code or message. Any
                // other body sets "connect" to 0 and is then parsed as JSON.
                if (response.equals("fail")) {
                    map.put("connect", 1);
                } else {
                    map.put("connect", 0);
                    json = new JSONObject(response);
                    JSONObject status = json.optJSONObject(ResponseParser.KEY_STATUS);
                    JSONObject jsonObject = json.optJSONObject(ResponseParser.KEY_DATA);
                    // A response with no status object returns null right away. That exit skips
                    // checkSessionExpired, so callers get null instead of the partly filled map
                    // that holds "connect".
                    if (status == null) {
                        return null;
                    }
                    // statuscode is read as a string and parsed. A missing or non-numeric value
                    // throws NumberFormatException, which the outer catch swallows. The method
                    // then returns the map as it stood, holding only "connect", without the
                    // session check.
                    int statusCode = Integer.parseInt(status.optString("statuscode"));
                    String message = status.optString("message");
                    map.put(NetConfig.StatusCodeKey, statusCode);
                    map.put(NetConfig.MessageKey, message);
                    // Balances are copied into the map only on status 0. On any other code the
                    // caller sees just the status code and message. Values missing from the data
                    // object come back as 0 through optInt.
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
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            json.put("act_id", aid);
            // The "category" key is left out when type is 0, so 0 means "no category filter" and
            // is never sent as a value.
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
        // This call uses TextUtils.isEmpty, so an empty body is skipped as well as a null one, and
        // the map stays null.
        if (!TextUtils.isEmpty(resp)) {
            map = ResponseParser.parsePostersAndWalls(resp);
        }
        return checkSessionExpired(map, context);
    }

    /**
     * 获取一个主播的其他在直播的房间
     */
    public HashMap<Object, Object> getAnchorRecommendRoom(String showid) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("showid", showid);
        // A GET with showid as a query parameter. A null or empty resp leaves map null before the
        // session check.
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
        JSONObject datajo = new JSONObject();
        String requestdate;
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            // The area, gender and city filters are fixed at 0, 2 and 0. Callers cannot vary them.
            json.put("area_id", 0);
            json.put("gender", 2);
            json.put("city", 0);
            datajo.put("data", json);
            requestdate = datajo.toString();
            AppLog.logInfo("getFamilyPosters req", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.FamilyPostersPath),
                    requestdate);
            AppLog.logInfo("getFamilyPosters resp", responseString);
            // An empty body leaves map null, just like a null body. checkSessionExpired still runs
            // on that null.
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
        String url = buildUrl("v2/users/fansGroup/modifyName");
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            jo.put("name", name);
            // The body is the bare {"name": ...} object with no "data" envelope and no common
            // params.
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
        JSONObject jo = new JSONObject();
        HashMap<Object, Object> map = null;
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, ShowSelfApp.getAppContext());
            json.put("uid", uid);
            jo.put("data", json);
            String requestdate = jo.toString();
            AppLog.logInfo("getArmyContribution req", requestdate);
            // This call posts the form to buildUrl rather than buildUrlWithSkey, unlike the serv_
            // endpoints. The log tags reuse the getArmyContribution names, so log lines from both
            // calls look alike.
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
        AppLog.logInfo("auction req", jsonObject.toString());
        String str = jsonObject.toString();
        String resp = HttpHelper.postForm(buildUrlWithSkey("serv_auctiongift.php"), str);
        AppLog.logInfo("auction resp", resp);
        HashMap<Object, Object> map = null;
        // An empty or null body leaves map null before the session check. An exception while
        // building the JSON is only printed, and the request is still sent with whatever fields
        // were added up to that point.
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
                // useProp uses parseStatusOnly2, not the parseStatusOnly that setMessage uses.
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
        HashMap<Object, Object> map = null;
        String requestdate;
        JSONObject jo = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            addCommonParams(json, true, true, true, context);
            // The "type" key is left out when type is 0, as the parameter doc says. The server
            // then gets only comment_id and the common params.
            if (type != 0)
                json.put("type", type);
            json.put("comment_id", cid);
            jo.put("data", json);
            requestdate = jo.toString();
            AppLog.logInfo("deleteCommentById:requestdate", requestdate);
            String responseString = HttpHelper.postForm(buildUrlWithSkey(NetConfig.DeleteUserCommentPath), requestdate);
            AppLog.logInfo("deleteCommentById:responseString", responseString);
            if (responseString != null) {
                // The delete response goes through parseMedals, so callers must read the keys that
                // parser produces.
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
            // This call uses buildUrl, not buildUrlWithSkey, and posts raw JSON with the last flag
            // set to false, while joinTrueLoveGroup and setTrueLoveGroupName pass true. The body
            // still has the "data" envelope with the common params.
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

}
