/*
 * Reads only the status part of a reply. parseStatusMap passes the inherited json string to the
 * private parseStatus, which returns a map with a connect flag and, when the status object parses,
 * the status code and message; any data section is ignored.
 */
package com.alsania.domain;

import java.util.HashMap;

import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;

public class StatusResult extends ResponseParser{

	public StatusResult() {
		super(2);
	}
	
	private HashMap<Object,Object> parseStatus(String strJson){
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					// A reply lacking the status object yields null instead of a map.
					return null;
				}
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMap;
		
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseStatus(json);
		} else {
			return null;
		}
	}
	
}
