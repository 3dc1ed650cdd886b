/*
 * Parses a room-list response into a result map. parseStatusMap passes the inherited json text to
 * parseRoomList. That method records connect, the status code and the message. On status 0 it also
 * stores any poster array, the location, the parsed rooms, and a count of rooms whose live status
 * is not 3.
 */
package com.alsania.domain.room;

import com.alsania.context.ContextStack;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.RoomItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RoomListTask extends ResponseParser {
    public RoomListTask() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseStatusMap() {
        if (json != null) {
            return parseRoomList(json);
        }
        return null;
    }

    private static HashMap<Object, Object> parseRoomList(String response) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        // A "fail" response gives only connect=1. Any other text is parsed as JSON after connect=0
        // is stored.
        if (response.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject statusObject = jsonObject.optJSONObject(statusKey);
                // A missing status object gives null rather than the map that already holds
                // connect.
                if (statusObject == null) {
                    return null;
                }

                //得到state code
                int code = Integer.parseInt(statusObject.optString("statuscode"));
                //得到错误提示信息
                String message = statusObject.optString("message");
                resultMap.put(NetConfig.StatusCodeKey, code);
                resultMap.put(NetConfig.MessageKey, message);

                if (code == 0) {
                    // Context is parsed from the top-level JSON before the data object is read,
                    // and it is passed to each room's parser.
                    HashMap<String, String> context = ContextStack.parseContext(jsonObject);

                    JSONObject dateObject = jsonObject.optJSONObject(dataKey);
                    if (dateObject.has("poster")) {
                        resultMap.put("poster", dateObject.optJSONArray("poster"));
                    }
                    // optInt gives 0 when location is absent.
                    int location = dateObject.optInt("location");
                    resultMap.put("location", location);
                    if (dateObject.has("rooms")) {
                        // Counts rooms whose live status isn't 3. For example, statuses 1, 3 and 2
                        // give onlinenum 2. Both rooms and onlinenum are stored only when a rooms
                        // key exists.
                        int onlinenum = 0;
                        ArrayList<RoomItem> rooms = RoomItem.parseRoomList(dateObject, "rooms", context);
                        for (RoomItem r : rooms){
                            if (r.getLiveStatus() != 3){
                                onlinenum ++;
                            }
                        }
                        resultMap.put("rooms", rooms);
                        resultMap.put("onlinenum",onlinenum);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultMap;
    }
}
