/*
 * Turns a JSON response body into the form picked by the constructor's type: a JSONObject holding
 * status code, message and, on code 0, the data object; a HashMap with code and message; or the
 * raw string. Both structured forms read the object under statusKey and parse its statuscode as an
 * int, giving null when that object is absent or parsing fails.
 */
package com.alsania.http;

import com.alsania.net.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/** * 网络请求结果解析类 */
public class ResponseParser {
	/**
	 * The keys are static and not final, so changing one affects every parser.
	 */
	public static String statusKey = "status";
	public static String dataKey = "data";
	/** The status object, under the name most parsers read it by. */
	public static String resultKey = statusKey;
	/**
	 * Overwritten by each parse call, so concurrent calls on one instance share it.
	 */
	protected String json;
	private int type;

	public ResponseParser(int type) {
		this.type = type;
	}
	
	/**
	 * @param json json字符串
	 * @return 根据初始化的type生成的相应的类型结果
	 */
	public Object parse(String json) {
		this.json = json;
		// 1: JSONObject, 2: HashMap, 3: 原始字符串
		if (type == 1) {
			return parseStatusJson();
		}
		else if (type == 2) {
			return parseStatusMap();
		}
		else if (type == 3) {
			return this.json;
		}
		
		// Any type other than 1, 2 or 3 yields null.
		return null;
	}
	
	/** * 解析JSON字符串中的状态 * @return 返回HashMap类型解析结果 */
	protected HashMap<Object, Object> parseStatusMap() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		try {
			JSONObject root = new JSONObject(json);

			JSONObject status = root.optJSONObject(statusKey);
			if(status == null) {
				return null;
			}
			// A non-numeric or missing statuscode makes parseInt throw, and the catch turns the
			// result into null.
			int statuscode = Integer.parseInt(status.optString("statuscode"));
			String message = status.optString("message");
			
			map.put(NetConfig.StatusCodeKey, statuscode);
			map.put(NetConfig.MessageKey, message);
		} catch (Exception ex) {
			ex.printStackTrace();
			map = null;
		}
		return map;
	}
	
	/**
	 * 解析JSONOBject
	 * @return 返回JSONObject类型的解析结果
	 */
	protected JSONObject parseStatusJson() {
		JSONObject map = null;
		try {
			JSONObject root = new JSONObject(json);
			
			JSONObject status = root.optJSONObject(statusKey);
			if(status == null)
				return null;
			
			JSONObject result = new JSONObject();
			
			int statuscode = Integer.parseInt(status.optString("statuscode"));
			
			String message = status.optString("message");
			result.put(NetConfig.StatusCodeKey, statuscode);
			result.put(NetConfig.MessageKey, message);
			// Only code 0 carries data; a missing data object makes put remove the key, so it is
			// absent.
			if (statuscode == 0) {
				JSONObject data = root.optJSONObject(dataKey);
				result.put(dataKey, data);
			}
			map = result;
		} catch (Exception e) {
			// On any failure map stays null and null is returned.
			e.printStackTrace();
		}
		
		return map;
	}
}
