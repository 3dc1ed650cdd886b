/*
 * Turns a server JSON answer into a map that holds the status code and message, and on a success
 * code adds one parsed item taken from the "data" object. Both public methods start from
 * parseStatus and pass its null straight back. They keep the status map even when parsing the data
 * fails, because that exception is only printed.
 */
package com.alsania.net;

import com.alsania.show.bean.ArmyApplyItem;
import com.alsania.show.bean.ArmyCreateParser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Army answers: the status of the answer and, when it succeeded, what its data holds.
 */
public class ResultParser {

	/** An army created or renamed: on success "armycreate" holds the member's army home. */
	public static HashMap<Object, Object> parseArmyCreateStatus(String json) {
		HashMap<Object, Object> map = parseStatus(json);
		// Data is read only for the success code; any other code returns the bare status map, so
		// the caller can still show the message.
		if (map != null && (Integer) map.get(NetConfig.StatusCodeKey) == NetConfig.DefaultCode) {
			try {
				JSONObject data = new JSONObject(json).optJSONObject("data");
				if (data != null && data.has("custArmyMemberForHome")) {
					map.put("armycreate", ArmyCreateParser.parseArmyMemberHome(data));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/** The applications to an army: on success "armyapproveadd" holds one page of them. */
	public static HashMap<Object, Object> parseArmyApprove(String json) {
		HashMap<Object, Object> map = parseStatus(json);
		if (map != null && (Integer) map.get(NetConfig.StatusCodeKey) == NetConfig.DefaultCode) {
			try {
				JSONObject data = new JSONObject(json).optJSONObject("data");
				if (data != null && data.has("memberDynamicList")) {
					map.put("armyapproveadd", ArmyApplyItem.parseDynamics(data));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	private static HashMap<Object, Object> parseStatus(String json) {
		try {
			JSONObject status = new JSONObject(json).optJSONObject("status");
			if (status == null) {
				return null;
			}
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			// optString gives an empty string when statuscode is missing, and parseInt rejects it;
			// the catch below then turns the whole answer into null.
			map.put(NetConfig.StatusCodeKey, Integer.parseInt(status.optString("statuscode")));
			map.put(NetConfig.MessageKey, status.optString("message"));
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
