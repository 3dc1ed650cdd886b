/*
 * Turns a share request response into a result map: a connect flag, the status code and message,
 * and on success a ShareData entry.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;

/**
 * 解析分享数据响应
 */
public class ConnectStatusRequest extends ResponseParser {
	
	public ConnectStatusRequest() {
		super(2);
	}
	/**
	 * The literal "fail" yields only connect=1; any other text sets connect=0 and is parsed as
	 * JSON. A missing status object returns null, while a non-numeric status code is caught and
	 * leaves the map holding just connect. The ShareData added for code 0 is a new object whose
	 * fields are all null.
	 */
	public static HashMap<Object, Object> parseResponse(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);

            try {
                JSONObject jo = new JSONObject(json);
                JSONObject statusObject = jo.optJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }
                String state = statusObject.optString("statuscode");
                int statusCode = Integer.parseInt(state);
                String message = statusObject.optString("message");

                map.put(NetConfig.StatusCodeKey, statusCode);
                map.put(NetConfig.MessageKey, message);

                if (statusCode == 0) {
                    jo.optJSONObject(dataKey);
                    ShareData sd = new ShareData();
                    map.put("shareData", sd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return map;
    }
	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
            return parseResponse(json);
        }
        return null;
	}
}
