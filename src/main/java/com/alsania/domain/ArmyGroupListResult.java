/*
 * Turns the JSON text of an army group list reply into a loosely typed result map. parseStatusMap,
 * reached through ResponseParser, hands the inherited json string to the static parseArmyGroups,
 * which can also be called directly. Every non-null map it returns has a connect flag. Once the
 * status object parses, the map also gets the status code and message, and an armyGroupList of
 * RatedItem entries is added only for status code 0 with a non-empty array.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.RatedItem;

public class ArmyGroupListResult extends ResponseParser {

	public ArmyGroupListResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseArmyGroups(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		// The literal reply fail sets connect to 1 and leaves the map otherwise empty; any other
		// text sets connect to 0 and is parsed as JSON.
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					// A reply without the status object yields null rather than a map, so callers
					// must check for null as well as the connect flag.
					return null;
				}
				// A missing statuscode makes optString return an empty string, so parseInt throws
				// and the catch returns a map holding only connect 0.
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					JSONObject data = json.optJSONObject(dataKey);
					if (data != null) {
						JSONArray armygroup = data.optJSONArray("armyGroupList");
						if (armygroup != null && armygroup.length() > 0) {
							List<RatedItem> list = new ArrayList<RatedItem>();
							for (int i = 0; i < armygroup.length(); i++) {
								JSONObject obj = armygroup.optJSONObject(i);
								RatedItem space = new RatedItem();
								// Each JSON field lands in a RatedItem property of another name,
								// for example id in count, armyLevel in sortOrder and showId in
								// rating.
								space.setCount(obj.optInt("id"));
								space.setSortOrder(obj.optInt("armyLevel"));
								space.setTotal(obj.optInt("totalMember"));
								space.setLevel(obj.optInt("applystatus"));
								space.setPageSize(obj.optInt("containPerson"));
								space.setName(obj.optString("nickName"));
								space.setTag(obj.optString("badgeUrl"));
								space.setUrl(obj.optString("appLevelBgImage"));
								space.setContent(obj.optString("armyName"));
								space.setDescription(obj.optString("armyIconUrl"));
								space.setRating(obj.optInt("showId"));
								list.add(space);
							}
							statusMap.put("armyGroupList", list);
						}
					}
				}
			} catch (Exception e) {
				// A failure is printed and swallowed, and the keys put before it stay in the
				// returned map.
				e.printStackTrace();
			}
		}
		return statusMap;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseArmyGroups(json);
		} else {
			return null;
		}
	}
}
