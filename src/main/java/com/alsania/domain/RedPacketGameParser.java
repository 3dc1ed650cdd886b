/*
 * Parses a red packet game response into a map holding the game's nickname, avatar and count, plus
 * a "redPacket" list of ProfileStatus rows with one row per packet object. The packet fields are
 * stored through ProfileStatus setters whose names do not match them, so code that reads the list
 * must follow the mapping below.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.ProfileStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketGameParser extends ResponseParser {

	public static HashMap<Object, Object> parseResponse(String paramString) {
		HashMap<Object, Object> localHashMap = new HashMap<>();
		if (paramString.equals("fail")) {
			localHashMap.put("connect", Integer.valueOf(1));
		} else {
			localHashMap.put("connect", Integer.valueOf(0));
			try {
				JSONObject localObject = new JSONObject(paramString.toString());
				JSONObject statusObject = localObject.optJSONObject(resultKey);
				if (statusObject == null)
					return null;
				int statusCode = Integer.parseInt(statusObject.optString("statuscode"));
				String message = statusObject.optString("message");
				localHashMap.put(NetConfig.StatusCodeKey, statusCode);
				localHashMap.put(NetConfig.MessageKey, message);
				if (statusCode == 0) {
					// A missing data object makes this chain throw; the catch then returns the map
					// with only connect, status code and message.
					JSONObject gameObject = localObject.optJSONObject(dataKey).optJSONObject("game");
					localHashMap.put("nickname",gameObject.optString("nickname"));
					localHashMap.put("avatar",gameObject.optString("avatar"));
					localHashMap.put("count",gameObject.optInt("count"));
					JSONArray packetArray = gameObject.optJSONArray("packets");
					if (packetArray != null && packetArray.length() > 0) {
						ArrayList<ProfileStatus> rows = new ArrayList<>();
						for (int i = 0; i < packetArray.length(); i++) {
							JSONObject packetObject = packetArray.optJSONObject(i);
							if (packetObject != null) {
								// Mapping: id goes to level, gameId to fansCount, uid to
								// followCount, amount to rank, max to enabled, nickname to title
								// and avatar to subtitle.
								ProfileStatus status = new ProfileStatus();
								status.setLevel(packetObject.optInt("id"));
								status.setFansCount(packetObject.optInt("gameId"));
								status.setFollowCount(packetObject.optInt("uid"));
								status.setRank(packetObject.optInt("amount"));
								status.setEnabled(packetObject.optBoolean("max"));
								status.setTitle(packetObject.optString("nickname"));
								status.setSubtitle(packetObject.optString("avatar"));
								rows.add(status);
							}
						}
						// Only added when packets is a non-empty array, so callers must treat a
						// missing key as no packets.
						localHashMap.put("redPacket", rows);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return localHashMap;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json == null)
			return null;
		else
			return parseResponse(json);
	}

	/**
	 * Protected, so only code in this package or a subclass can create it; it passes 0 to the
	 * superclass, where the other parsers here pass 2.
	 */
	protected RedPacketGameParser() {
		super(0);
	}

}
