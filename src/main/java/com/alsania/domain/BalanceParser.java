/*
 * Turns a balance response into a status map. A "fail" body sets connect to 1. Otherwise connect
 * is 0 and the status code and message from the result object are added, plus money and an
 * isUserCharged flag when the status code is 0; parseStatusMap passes the inherited json text in
 * when it is not null.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser extends ResponseParser {

	public BalanceParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json == null)
			return null;
		else
			return parseResponse(json);
	}

	/**
	 * Only JSONException is caught here, so a JSON error leaves the map holding just the entries
	 * added before it.
	 */
	public HashMap<Object, Object> parseResponse(String paramString) {
		HashMap<Object, Object> localHashMap = new HashMap<Object, Object>();
		if (paramString.equals("fail")) {
			localHashMap.put("connect", Integer.valueOf(1));
		} else {
			localHashMap.put("connect", Integer.valueOf(0));
			try {
				JSONObject localObject = new JSONObject(paramString.toString());
				JSONObject localObject2 = localObject.getJSONObject(resultKey);
				if (localObject2 == null)
					return null;
				int i = Integer.parseInt(localObject2.getString("statuscode"));
				String str = localObject2.getString("message");
				localHashMap.put(NetConfig.StatusCodeKey, i);
				localHashMap.put(NetConfig.MessageKey, str);
				if (i == 0) {
					JSONObject localObject3 = localObject.getJSONObject("data");
					localHashMap.put("money", localObject3.optInt("money"));
					// Only a value of exactly 1 counts as charged; 0, 2 or a missing key all give
					// false.
					localHashMap.put("isUserCharged", localObject3.optInt("isUserCharged") == 1 ? true : false);
				}
			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			}
		}
		return localHashMap;
	}
}
