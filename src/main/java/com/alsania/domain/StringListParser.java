/*
 * Parses a response whose data is a JSON array of strings and returns them as a list under "data".
 * It also saves them to preferences as one joined string through PreferenceUtils.saveEmoji, which
 * runs only after every element has been read.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.utils.PreferenceUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StringListParser extends ResponseParser {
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
				statusCode = Integer.parseInt(obj.optString("statuscode"));
				message = obj.optString("message");
				map.put(NetConfig.StatusCodeKey, statusCode);
				map.put(NetConfig.MessageKey, message);

				if (statusCode == 0) {
					JSONArray array = demoJson.optJSONArray(dataKey);
					if (array != null && array != null && array.length() > 0) {
						ArrayList<String> emojis = new ArrayList<String>();
						String emoji = " ";
						// Starting from " ", the elements "a" and "b" build " sasb", which trim
						// turns into "sasb", so every entry, the first included, is preceded by
						// "s".
						for (int i = 0; i < array.length(); i++) {
							// A non-string element throws ClassCastException; the catch then
							// leaves out "data" and nothing is saved.
							String string = (String) array.get(i);
							emojis.add(string);
							emoji = emoji + "s" + string;
						}
						map.put("data", emojis);
						// stores all entries joined with "s"
						PreferenceUtils.saveEmoji(emoji.trim());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public StringListParser() {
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
