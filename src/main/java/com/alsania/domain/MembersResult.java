/*
 * Parses a member list reply into a result map with a connect flag, the status code and message.
 * For status code 0 it adds the members list from UserBrief.parseListByKey and an is_next value.
 * parseStatusMap passes it the inherited json string.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;

public class MembersResult extends ResponseParser {

	public MembersResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseMembers(String strJson) {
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
					// members is put only when the key exists, while is_next is always put on
					// success, as 0 through optInt when absent.
					if (data.has("members")) {
						statusMap.put("members", UserBrief.parseListByKey(data, "members"));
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
			return parseMembers(json);
		} else {
			return null;
		}
	}
	
}
