/*
 * Parses the army-home response into a result map. parseStatusMap passes the inherited json text
 * to parseResponse. That method records connect, the status code and the message, and on status
 * code 0 it also stores the parsed army group under "armyhomeinfo".
 */
package com.alsania.domain.army;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.ArmyDetail;

import java.util.HashMap;

import org.json.JSONObject;

public class ArmyHomeTask extends ResponseParser {

    public ArmyHomeTask() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseStatusMap() {
        if (json != null) {
            return parseResponse(json);
        }
        return null;
    }

    public static HashMap<Object, Object> parseResponse(String response) {
        HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
        // The literal "fail" marks a failed request and gives only connect=1. Any other text is
        // parsed as JSON after connect=0 is stored.
        if (response.equals("fail")) {
            resultMap.put("connect", 1);
        } else {
            resultMap.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject statusObject = jsonObject.optJSONObject(statusKey);
                // A missing status object returns null, not the partial map that already holds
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
                    JSONObject dateObject = jsonObject.optJSONObject(dataKey);
                    if (dateObject != null) {
                        resultMap.put("armyhomeinfo", ArmyDetail.parseArmyGroupInfo(dateObject));
                    }
                }
            } catch (Exception e) {
                // A parse error, such as a statuscode that isn't numeric, is printed, and the map
                // is returned with whatever was stored before it.
                e.printStackTrace();
            }
        }
        return resultMap;
    }
}
