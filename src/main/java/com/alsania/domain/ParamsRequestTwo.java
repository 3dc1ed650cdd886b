package com.alsania.domain;

import java.util.HashMap;

import com.alsania.http.ResponseParser;

/**
 * Parser whose status map comes from the net ResponseParser.parseStatusOnly2. It yields null when
 * no response body was stored.
 */
public class ParamsRequestTwo extends ResponseParser {

	public ParamsRequestTwo() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return com.alsania.net.ResponseParser.parseStatusOnly2(json);
		}
		return null;
	}

}
