/*
 * Turns the army reward reply into the map that parseStatusMap hands back to ResponseParser. The
 * map carries a connect flag, the status code and the message. When the status is 0 and the data
 * object holds a non-empty armyRewards array, it also carries a list of GiftBean under rewardlist.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.GiftBean;

public class ArmyRewardRequest extends ResponseParser {

    public ArmyRewardRequest() {
        super(2);
    }

    /**
     * The literal reply "fail" sets connect to 1 and adds no status keys. A missing status object
     * returns null instead of a map. A non-numeric statuscode makes parseInt throw; the exception
     * is caught, leaving a map with only connect 0. The json argument must not be null, which
     * parseStatusMap checks before calling.
     */
    public static HashMap<Object, Object> parseArmyRewards(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            // 链接出错
            map.put("connect", 1);
        } else {
            map.put("connect", 0);
            try {
                // 将json转为JSONObject对象
                JSONObject resultJson = new JSONObject(json);
                // 获取statusCode和message
                JSONObject status_json = resultJson.optJSONObject(statusKey);

                if (status_json == null) {
                    return null;
                }

                int statuscode = Integer.parseInt(status_json.optString("statuscode"));// 状态码
                String message = status_json.optString("message");// 描述信息
                // 将返回码放入HashMap中
                map.put(NetConfig.StatusCodeKey, statuscode);
                map.put(NetConfig.MessageKey, message);
                if (statuscode == 0) {
                    // 解析数据标签下的奖励列表
                    JSONObject data_json = resultJson.optJSONObject(dataKey);
                    // This line runs only for status 0. If that reply has no data object, the call
                    // throws and is caught, so the map keeps only connect and the status keys.
                    JSONArray ja = data_json.optJSONArray("armyRewards");
                    if (ja != null && ja.length() > 0) {
                        List<GiftBean> rewardlist = new ArrayList<GiftBean>();
                        rewardlist = GiftBean.parseGifts(ja);
                        map.put("rewardlist", rewardlist);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    protected HashMap<Object, Object> parseStatusMap() {
        // json is the raw reply held by the base class; null gives null rather than an empty map.
        if (json != null) {
            return parseArmyRewards(json);
        } else {
            return null;
        }
    }

}
