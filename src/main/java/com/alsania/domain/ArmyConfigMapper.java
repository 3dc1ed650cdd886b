/*
 * Turns the response text in the inherited json field into a status map for army configuration.
 * After a connect flag, it copies statuscode and message from the object under the inherited
 * statusKey, and only when that code is 0 adds createArmyCoin and userLevelName from
 * armyConfigData inside the object under dataKey.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;

public class ArmyConfigMapper extends ResponseParser {

    public ArmyConfigMapper() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseStatusMap() {
        if (json != null) {
            HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
            // connect is 1 for the literal "fail" text and 0 otherwise. The 0 is put before the
            // try, so even unparseable JSON returns a map that holds connect 0.
            if (json.equals("fail")) {
                statusMap.put("connect", 1);
            } else {
                statusMap.put("connect", 0);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject obj = jsonObject.optJSONObject(statusKey);
                    if (obj != null) {
                        // statuscode is read as a string and then parsed, so a missing or
                        // non-numeric value throws. The catch below then leaves the map with only
                        // connect.
                        int status = Integer.parseInt(obj.optString("statuscode"));
                        String message = obj.optString("message");
                        statusMap.put(NetConfig.StatusCodeKey, status);
                        statusMap.put(NetConfig.MessageKey, message);
                        // Any non-zero code leaves the map with just connect, code and message.
                        if (status == 0) {
                            JSONObject jsonObj = jsonObject.optJSONObject(dataKey);
                            if (jsonObj != null) {
                                JSONObject armyObj = jsonObj
                                        .optJSONObject("armyConfigData");
                                if (armyObj != null) {
                                    int createArmyCoin = armyObj.optInt("createArmyCoin");
                                    statusMap.put("createArmyCoin", createArmyCoin);
                                    String userLevelName = armyObj.optString("userLevelName");
                                    statusMap.put("userLevelName", userLevelName);
                                }
                            }
                        }
                    } else {
                        // A response without the status object returns null, which drops the
                        // connect entry already put.
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return statusMap;
        }
        return null;
    }

}
