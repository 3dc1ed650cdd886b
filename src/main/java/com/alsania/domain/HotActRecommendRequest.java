/*
 * Reads the hot activity recommendation reply into a map for ResponseParser. The map holds the
 * connect flag, status code and message, and on status 0 the has_recommend flag and
 * recommend_hotact_title.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;

public class HotActRecommendRequest extends ResponseParser {

    public HotActRecommendRequest() {
        super(2);
    }

    /**
     * This parser checks that the data object exists, so a status-0 reply without data still
     * returns the status keys. "fail" sets connect to 1, a missing status object returns null, and
     * an unparsable statuscode is caught, leaving only connect 0.
     */
    private HashMap<Object, Object> parseRecommend(String json) {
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
                    // 解析数据标签下的内容
                    JSONObject data_json = resultJson.optJSONObject(dataKey);
                    if (data_json != null) {
                        // has_recommend falls back to 0 and the title to an empty string when
                        // absent.
                        map.put("has_recommend", data_json.optInt("has_recommend"));
                        map.put("recommend_hotact_title", data_json.optString("recommend_hotact_title"));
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
        // Guards the json.equals call in parseRecommend, which would throw on null.
        if (json != null) {
            return parseRecommend(json);
        } else {
            return null;
        }
    }

}
