/*
 * Hands the inherited json text to ResultParser.parseArmyCreateStatus and returns its map, or
 * returns null when json is null.
 */
package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

public class RoomMapper extends ResponseParser {

	public RoomMapper() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		HashMap<Object, Object> statusMap = null;
		if (json != null) {
			statusMap = com.alsania.net.ResultParser.parseArmyCreateStatus(json);
		}
		return statusMap;
	}

}
