package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

/**
 * Parser whose status map comes from ResultParser.parseArmyCreateStatus. It yields null when no
 * response body was stored.
 */
public class ParamsRequestOne extends ResponseParser {

	public ParamsRequestOne() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return com.alsania.net.ResultParser.parseArmyCreateStatus(json);
		}
		return null;
	}
}
