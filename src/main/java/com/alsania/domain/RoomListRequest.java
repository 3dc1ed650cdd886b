/*
 * Parses the room list reply into the map returned by parseStatusMap. The map holds the connect
 * flag, status code and message, and for status 0 the poster array, location, the parsed rooms and
 * a count of rooms. RoomItem.parseRoomList receives the context map that ContextStack extracts
 * from the whole reply, not just the data object.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.context.ContextStack;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.RoomItem;

public class RoomListRequest extends ResponseParser {

	public RoomListRequest() {
		super(2);
	}

	/**
	 * "fail" sets connect to 1, and a missing status object returns null. If the data object is
	 * absent on status 0, data_json.has throws; the exception is caught, so the map keeps only
	 * connect and the status keys.
	 */
	public static HashMap<Object, Object> parseRoomList(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			// 链接出错
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				// 将json转为JSONObject对象
				JSONObject resultJson = new JSONObject(json);
				// 获取statusCode和message
				JSONObject status_json = resultJson.optJSONObject(statusKey);

				if (status_json == null) {
					return null;
				}

				int statuscode = Integer.parseInt(status_json
						.optString("statuscode"));// 状态码
				String message = status_json.optString("message");// 描述信息
				// 将返回码放入HashMap中
				map.put(NetConfig.StatusCodeKey, statuscode);
				map.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					HashMap<String, String> context = ContextStack
							.parseContext(resultJson);
					// 解析数据标签下的内容
					JSONObject data_json = resultJson.optJSONObject(dataKey);
					if (data_json.has("posters")) {
						JSONArray postersArray = data_json
								.optJSONArray("posters");
						map.put("poster", postersArray);
					}
					// location falls back to 0 when absent and is stored even when there are no
					// rooms.
					int location = data_json.optInt("location");
					map.put("location", location);
					if (data_json.has("rooms")) {
						// onlinenum counts rooms whose live status is not 3; for example, statuses
						// 1, 3, 2 give 2. Both onlinenum and rooms appear only when the data has a
						// rooms key.
						int online = 0;
						ArrayList<RoomItem> rooms = RoomItem.parseRoomList(
								data_json, "rooms", context);
						// 统计状态不为3的房间数
						for (RoomItem room : rooms) {
							if (room.getLiveStatus() != 3) {
								online++;
							}
						}
						map.put("rooms", rooms);
						map.put("onlinenum", online);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseRoomList(json);
		} else {
			return null;
		}
	}

}
