/*
 * Parses a user progress response into several values kept in one map: level progress, guard and
 * managed-room groups, currency balances, live progress entries, badge images and a vehicle badge.
 * Each list is built by walking a key array in order and passing the index and the matching JSON
 * value to a bean factory, so the index tells the factory which kind of entry to build. Everything
 * beyond connect, status code and message is added only when the status code is 0 and a data
 * object exists.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.BadgeInfo;
import com.alsania.show.bean.CurrencyAmount;
import com.alsania.show.bean.LevelInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.ProgressInfo;
import com.alsania.show.bean.RoomUserGroup;
import org.json.JSONObject;

public class ProgressInfoParser extends ResponseParser {

	/**
	 * Indexed in step with LevelInfo.types in parseResponse, so the two arrays must keep the same
	 * order, and this one must not be longer.
	 */
	private static final String EXP_KEYS[] = {
		"exp_info", "anchor_info", "garden_info", "flower_info"
	};
	
	/**
	 * The position is passed to CurrencyAmount.create, so "diamond" is created with 0 and "money"
	 * with 1.
	 */
	private static final String BALANCE_KEYS[] = {
		"diamond", "money"
	};

	/**
	 * The position is passed to BadgeInfo.fromArray as 0 and 1; the vehicle badge below uses 2,
	 * the next index.
	 */
	private static final String IMG_KEYS[] = {
		"vips", "user_medal"
	};



	public static HashMap<Object, Object> parseResponse(String json) {
		HashMap<Object, Object> map = new HashMap<>();
		if (json.equals("fail")) {
			map.put("connect", Integer.valueOf(1));
		} else {
			map.put("connect", Integer.valueOf(0));
			try {
				JSONObject jsonObject = new JSONObject(json.toString());
				JSONObject response = jsonObject.optJSONObject(resultKey);
				if (response == null)
					return null;
				int statusCode = Integer.parseInt(response.optString("statuscode"));
				String message = response.optString("message");
				map.put(NetConfig.StatusCodeKey, statusCode);
				map.put(NetConfig.MessageKey, message);
				if (statusCode == 0) {
					JSONObject data = jsonObject.optJSONObject(dataKey);
					if (data != null) {
						ArrayList<LevelInfo> levelInfos = new ArrayList<>();
						for (int i = 0; i < EXP_KEYS.length; i++) {
							LevelInfo info = LevelInfo.parse(LevelInfo.types[i], data.optJSONObject(EXP_KEYS[i]));
							levelInfos.add(info);
						}
						map.put("progress", levelInfos);
						// the vest card reads the wealth level as the raw "exp_info" text
						map.put("exp_info", data.optString("exp_info", null));
						RoomUserGroup guardGroup = RoomUserGroup.parse(PersonalItems.ItemType.GUARD, data.optJSONArray("ward_props"));
						map.put("guard", guardGroup);
						RoomUserGroup managerGroup = RoomUserGroup.parse(PersonalItems.ItemType.MANAGER, data.optJSONArray("manage_rooms"));
						map.put("manageRooms", managerGroup);
						ArrayList<CurrencyAmount> balances = new ArrayList<>();
						for (int i = 0; i < BALANCE_KEYS.length; i++) {
							CurrencyAmount info = CurrencyAmount.create(i, data.optString(BALANCE_KEYS[i]));
							balances.add(info);
						}
						map.put("balance", balances);
						ArrayList<ProgressInfo> lives = new ArrayList<>();
						// The loop count comes from ProgressInfo.keys, and each call gets the
						// whole data object, which leaves key lookup to ProgressInfo.parse.
						for (int i = 0; i < ProgressInfo.keys.length; i++) {
							ProgressInfo info = ProgressInfo.parse(i, data);
							lives.add(info);
						}
						map.put("live", lives);
						ArrayList<BadgeInfo> imgs = new ArrayList<>();
						for (int i = 0; i < IMG_KEYS.length; i++) {
							BadgeInfo badgeInfo = BadgeInfo.fromArray(i, data.optJSONArray(IMG_KEYS[i]));
							imgs.add(badgeInfo);
						}
						map.put("img", imgs);
						BadgeInfo vehicleInfo = BadgeInfo.fromArray(2, data.optJSONArray("vehicle_props"));
						map.put("vehicle", vehicleInfo);						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public ProgressInfoParser() {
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
