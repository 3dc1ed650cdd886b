/*
 * Turns a user-list response into up to four lists of Contributor objects, one per array in the
 * data object, using the same loop written four times. Each array element is handed to
 * Contributor.fromJson. A "fail" body gives connect 1; otherwise connect is 0, the status code and
 * message are stored, and the lists are read only when the status code is 0. parseStatusMap passes
 * the inherited json text in when it is not null.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses up to four user lists (user, userM, userW, userA) into Contributor lists under the same
 * map keys.
 */
public class UserListParser extends ResponseParser {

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
				JSONObject data = new JSONObject(json.toString());
				JSONObject object2 = data.optJSONObject(resultKey);
				// A missing result object returns null instead of a map, so the caller sees null
				// rather than connect 0.
				if (object2 == null)
					return null;
				int statusCode = Integer.parseInt(object2.optString("statuscode"));
				String message = object2.optString("message");
				map.put(NetConfig.StatusCodeKey, statusCode);
				map.put(NetConfig.MessageKey, message);

				if (statusCode == 0) {
					// When the data object is absent, object3 is null and the next call throws;
					// the catch keeps connect, status code and message.
					JSONObject object3 = data.optJSONObject(dataKey);
					JSONArray user = object3.optJSONArray("user");
					JSONArray user2 = object3.optJSONArray("userM");
					JSONArray user3 = object3.optJSONArray("userW");
					JSONArray user4 = object3.optJSONArray("userA");
					// Each key is put only for a non-empty array; if every element is skipped, the
					// key still maps to an empty list.
					if (user != null && user.length() > 0) {
						ArrayList<Contributor> users = new ArrayList<Contributor>();
						for (int i = 0; i < user.length(); i++) {
							JSONObject jsonObject = user.optJSONObject(i);
							if (jsonObject != null) {
								// Each element is serialised back to a string because
								// Contributor.fromJson takes text. Null profiles are skipped, not
								// added.
								Contributor profile = Contributor.fromJson(jsonObject.toString());
								if (profile != null) {
									users.add(profile);
								}
							}
						}
						map.put("user", users);
					}

					// Same loop as for "user", repeated for "userM"; a change to one of the four
					// loops must be copied to the others.
					if (user2 != null && user2.length() > 0) {
						ArrayList<Contributor> users = new ArrayList<Contributor>();
						for (int i = 0; i < user2.length(); i++) {
							JSONObject jsonObject = user2.optJSONObject(i);
							if (jsonObject != null) {
								Contributor profile = Contributor.fromJson(jsonObject.toString());
								if (profile != null) {
									users.add(profile);
								}
							}
						}
						map.put("userM", users);
					}

					if (user3 != null && user3.length() > 0) {
						ArrayList<Contributor> users = new ArrayList<Contributor>();
						for (int i = 0; i < user3.length(); i++) {
							JSONObject jsonObject = user3.optJSONObject(i);
							if (jsonObject != null) {
								Contributor profile = Contributor.fromJson(jsonObject.toString());
								if (profile != null) {
									users.add(profile);
								}
							}
						}
						map.put("userW", users);
					}

					if (user4 != null && user4.length() > 0) {
						ArrayList<Contributor> users = new ArrayList<Contributor>();
						for (int i = 0; i < user4.length(); i++) {
							JSONObject jsonObject = user4.optJSONObject(i);
							if (jsonObject != null) {
								Contributor profile = Contributor.fromJson(jsonObject.toString());
								if (profile != null) {
									users.add(profile);
								}
							}
						}
						map.put("userA", users);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	public UserListParser() {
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
