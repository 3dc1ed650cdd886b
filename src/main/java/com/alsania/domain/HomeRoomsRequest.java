/*
 * Parses the home page room response into a map holding the connect flag, status code, message
 * and, on success, three room lists keyed specialRooms, followRooms and recommendRooms.
 * parseStatusMap hands the stored body to the static parseRooms, which can also be called directly
 * on a raw string.
 */
package com.alsania.domain;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.alsania.context.ContextStack;
import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.RoomListItem;

public class HomeRoomsRequest extends ResponseParser {

    public HomeRoomsRequest() {
        super(2);
    }

    /**
     * Returns null when no body is stored, because parseRooms calls equals on its argument.
     */
    @Override
    protected HashMap<Object, Object> parseStatusMap() {
        if (json != null) {
            return parseRooms(json);
        }
        return null;
    }

    /**
     * Result shape: "fail" gives only connect=1; a body without a status object gives null; a
     * non-numeric statuscode is caught, leaving only connect=0.
     */
    public static HashMap<Object, Object> parseRooms(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (json.equals("fail")) {
            map.put("connect", 1);
        } else {
            map.put("connect", 0);

            try {
                JSONObject jo = new JSONObject(json);
                JSONObject statusObject = jo.optJSONObject(statusKey);
                if (statusObject == null) {
                    return null;
                }
                String state = statusObject.optString("statuscode");
                int statusCode = Integer.parseInt(state);
                String message = statusObject.optString("message");

                map.put(NetConfig.StatusCodeKey, statusCode);
                map.put(NetConfig.MessageKey, message);

                if (statusCode == 0) {
                    JSONObject data = jo.optJSONObject(dataKey);
                    // The context is parsed from the whole response, not from data, and the same
                    // map goes to all three parseList calls.
                    HashMap<String, String> context = ContextStack.parseContext(jo);
                    // When the code is 0 but data is absent, the map has no room list keys, so
                    // readers must allow for missing entries.
                    if (data != null) {
                        List<RoomListItem> specialRooms = RoomListItem.parseList(data.optJSONArray("specialRooms"),context);
                        List<RoomListItem> followRooms = RoomListItem.parseList(data.optJSONArray("followRooms"),context);
                        List<RoomListItem> recommendRooms = RoomListItem.parseList(data.optJSONArray("recommendRooms"),context);

                        map.put("specialRooms", specialRooms);
                        map.put("followRooms", followRooms);
                        map.put("recommendRooms", recommendRooms);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
