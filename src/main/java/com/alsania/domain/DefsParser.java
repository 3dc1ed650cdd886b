/*
 * Reads a response's status and, when the status code is 0, stores the data object's "defs" array
 * under "defs". parseStatusMap hands the inherited json text to the private parseResponse.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;

public class DefsParser extends ResponseParser{
	public DefsParser(){
		super(2);
	}

	/**
	 * Returns null without a status object. "defs" is put only for a non-empty array, and the raw
	 * JSONArray is stored as is rather than converted to beans.
	 */
	private HashMap<Object, Object> parseResponse(String jsonStr) {
		HashMap<Object, Object> loginMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			loginMap.put("connect", 1);
		} else {
			JSONObject json = null;
			loginMap.put("connect", 0);

			try {
				json = new JSONObject(jsonStr);
				JSONObject status = json.optJSONObject(statusKey);

				if(status == null)
					return null;
				
				int statusCode = Integer.parseInt(status.optString("statuscode"));
				String message = status.optString("message");
				
				loginMap.put(NetConfig.StatusCodeKey, statusCode);
				loginMap.put(NetConfig.MessageKey, message);
				if(statusCode!=0){
					return loginMap;
				}
				JSONObject data = json.optJSONObject(dataKey);
				JSONArray defs  = data.optJSONArray("defs");
				if(defs!=null){
					if(defs.length()>0){
						loginMap.put("defs", defs);
					}
				}
			} catch (Exception e) {
				// An exception prints its stack trace and returns whatever the map already holds,
				// at most connect, status code and message.
				e.printStackTrace();
			}
		}
		return loginMap;
	}
	
	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if(json!=null){
			return parseResponse(json);
		}
		return null;
	}
	
}
