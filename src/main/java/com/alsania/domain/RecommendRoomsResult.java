/*
 * Parses a recommended rooms reply into a result map with a connect flag, status code and message.
 * On status code 0 it adds the parsed rooms and an is_next value. parseStatusMap supplies the
 * inherited json string.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;

public class RecommendRoomsResult extends ResponseParser {

	public RecommendRoomsResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseRecommendRooms(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int statuscode = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					JSONObject data = json.optJSONObject(dataKey);
					if (data.has("recommend_rooms")) {
						// The recommend_rooms array is parsed by UserBrief.parseList with a null
						// second argument and stored under the key members, so readers must look
						// it up by that key.
						statusMap.put("members", UserBrief.parseList(data.optJSONArray("recommend_rooms"), null));
					}
					statusMap.put("is_next", data.optInt("is_next"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMap;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseRecommendRooms(json);
		} else {
			return null;
		}
	}

}
