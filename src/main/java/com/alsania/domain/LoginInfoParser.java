/*
 * Parses a login-info response into a map. A "fail" body gives connect 1. Anything else gives
 * connect 0 plus the status code and message, and status code 0 adds the avatar, animation
 * message, money, flower add time, subscription flag, token and event cost. parseStatusMap passes
 * the inherited json text through when it is not null.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import org.json.JSONObject;

public class LoginInfoParser extends ResponseParser {
	/**
	 * 解析数据bean
	 * 
	 * @param json
	 *            Json
	 * @return map 解析出来的数据
	 */
	public static HashMap<Object, Object> parseResponse(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject demoJson = new JSONObject(json.toString());
				int statusCode = 1;
				String message = null;
				JSONObject obj = demoJson.optJSONObject(resultKey);
				if (obj == null)
					return null;
				// A missing or non-numeric statuscode reads as text that makes parseInt throw; the
				// catch then returns the map with only connect set.
				statusCode = Integer.parseInt(obj.optString("statuscode"));
				message = obj.optString("message");
				map.put(NetConfig.StatusCodeKey, statusCode);
				map.put(NetConfig.MessageKey, message);

				if (statusCode == 0) {
					// If the data object is absent, objectUser is null and the next call throws;
					// the catch keeps the connect, status code and message already stored.
					JSONObject objectUser = demoJson.optJSONObject(dataKey);
					String avatar = objectUser.optString("avatar");
					String animationMessage = objectUser.optString("animation_message");
					map.put("avatar", avatar);
					map.put("animation_message", animationMessage);
					map.put("money", objectUser.optInt("money"));
					map.put("flower_add_time", objectUser.optInt("flower_add_time"));
					map.put("isSubscribe", objectUser.optInt("isSubscribe"));
					map.put("token", objectUser.optString("token"));
					map.put("event_cost", objectUser.optInt("event_cost"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public LoginInfoParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json == null)
			return null;
		else
			return parseResponse(json);
	}
}
