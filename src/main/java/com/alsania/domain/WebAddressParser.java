/*
 * Reads the web address from a response's data object into a map beside connect, status code and
 * message; a "fail" body gives connect 1 only.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import org.json.JSONObject;

public class WebAddressParser extends ResponseParser {
	/**
	 * 解析数据bean
	 * 
	 * @param json
	 *            Json
	 * @return map 解析出来的数据
	 */
	private HashMap<Object, Object> parseResponse(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject demoJson = new JSONObject(json.toString());
				JSONObject observer = demoJson.optJSONObject(resultKey);
				if (observer == null)
					return null;
				int statusCode = Integer.parseInt(observer.optString("statuscode"));
				String message = observer.optString("message");
				map.put(NetConfig.StatusCodeKey, statusCode);
				map.put(NetConfig.MessageKey, message);
				if (statusCode == 0) {
					JSONObject objectData = demoJson.optJSONObject(dataKey);
					// A missing key stores "" rather than leaving "web_address" absent; a missing
					// data object throws, and the catch returns the map without it.
					map.put("web_address", objectData.optString("web_address"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public WebAddressParser() {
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
