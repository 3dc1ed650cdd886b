/*
 * Reads only the status code and message of a response into a map, with connect 1 for a "fail"
 * body and 0 otherwise; any data section is ignored.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import org.json.JSONObject;

public class ResultStatusParser extends ResponseParser{
    
	/**
     * 解析数据bean
     * @param   json    Json
     * @return  map     解析出来的数据 
     */
    public static HashMap<Object, Object> parseResponse( String json){
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if(json.equals("fail")){
            map.put("connect",1);
        }
        else{
            map.put("connect", 0);
            try {
							JSONObject demoJson = new JSONObject(json.toString());
							// These starting values are always overwritten before use, or the
							// catch skips the puts, so they never reach the map.
							int  statusCode = 1;
							String message = null;
							JSONObject obj = demoJson.optJSONObject(resultKey);
							// A missing result object returns null instead of a map, so callers
							// must handle null as well as a map without a status code.
							if (obj == null)
								return null;
							statusCode = Integer.parseInt(obj.optString("statuscode"));
							message = obj.optString("message");
							map.put(NetConfig.StatusCodeKey, statusCode);
							map.put(NetConfig.MessageKey, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    


	public ResultStatusParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if(json == null)
			return null;
		else
			return parseResponse(json);
	}
}
