/*
 * Parses a managed-rooms reply into a result map with a connect flag, the status code and message.
 * For status code 0 it adds a manage_rooms list of AnchorInfo and the manage_room_num count.
 * parseStatusMap feeds it the inherited json string, and each room object is converted by
 * AnchorInfo.fromJson from its re-serialised text.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;

public class ManageRoomsResult extends ResponseParser {

	public ManageRoomsResult() {
		super(2);
	}

	public static HashMap<Object, Object> parseManageRooms(String strJson) {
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
					// If data is absent this call throws, the catch prints it, and the map keeps
					// only connect, status code and message.
					JSONArray manageRooms = data.optJSONArray("manage_rooms");
					if (manageRooms != null && manageRooms.length() > 0) {
						List<AnchorInfo> list = new ArrayList<AnchorInfo>();
						for (int i = 0; i < manageRooms.length(); i++) {
							JSONObject task = manageRooms.optJSONObject(i);
							AnchorInfo anchorInfo;
							// Non-object entries and those fromJson turns into null are skipped,
							// so the list can be shorter than the array or even empty.
							if(task != null){
								anchorInfo = AnchorInfo.fromJson(task.toString());
								if (anchorInfo != null) {
									list.add(anchorInfo);
								}
							}
						}
						statusMap.put("manage_rooms", list);
					}
					statusMap.put("manage_room_num", data.optInt("manage_room_num"));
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
			return parseManageRooms(json);
		} else {
			return null;
		}
	}
}
