/*
 * Parses the JSON reply of an army search into a result map, following the same status steps as
 * the army group list parser. parseStatusMap passes the inherited json string to the static
 * parseArmySearch. The map holds a connect flag, the status code and message, and, for status code
 * 0 with a non-empty result array, a searchArmy list of ContributorInfo.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.ContributorInfo;

public class ArmySearchResult extends ResponseParser {

	public ArmySearchResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseArmySearch(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					// Null, not a map, is returned when the status object is absent, even though
					// connect 0 was already put.
					return null;
				}
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				
				if (statuscode == 0) {
					JSONObject data = json.optJSONObject(dataKey);
					if (data != null) {
						JSONArray armylist = data.optJSONArray("result");
						if (armylist != null && armylist.length() > 0) {
							List<ContributorInfo> list = new ArrayList<ContributorInfo>();
							for (int j = 0; j < armylist.length(); j++) {
								JSONObject armyjson = armylist.optJSONObject(j);
								ContributorInfo ci = new ContributorInfo();
								// Fields go to ContributorInfo properties of unrelated names:
								// showArmyGroupId to score, armyName to avatar, armyIcon to
								// nickname and armyId to fans.
								ci.setScore(armyjson.optInt("showArmyGroupId"));
								ci.setAvatar(armyjson.optString("armyName"));
								ci.setNickname(armyjson.optString("armyIcon"));
								ci.setSignature(armyjson.optString("badgeUrl"));
								ci.setTag(armyjson.optString("appLevelBgImage"));
								ci.setRank(armyjson.optInt("level"));
								ci.setFans(armyjson.optInt("armyId"));
								list.add(ci);
							}
							// Only written when at least one entry exists, so an empty search
							// leaves searchArmy absent rather than storing an empty list.
							statusMap.put("searchArmy", list);
						}
					}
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
			return parseArmySearch(json);
		} else {
			return null;
		}
	}
}
