/*
 * Rate id and rate value parsed from JSON by fromJson.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class RateInfo {
	private int rateId;
	private int rate;

	public static RateInfo fromJson(String json) {
		RateInfo rateInfo = null;
		if (json != null) {
			rateInfo = new RateInfo();
			JSONObject jobj;
			try {
				jobj = new JSONObject(json);
				// Read as text, then parsed; a missing or non-numeric rateid throws before rate is
				// set, so both values stay 0.
				rateInfo.setRateId(Integer.parseInt(jobj.optString("rateid")));
				rateInfo.setRate(Integer.parseInt(jobj.optString("rate")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rateInfo;
	}

	public void setRateId(int rateId) {
		this.rateId = rateId;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

}
