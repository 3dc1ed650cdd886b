/*
 * Turns one JSON object string into an Applicant, copying seven keys into its fields through
 * setters.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class Applicant {

	private int applicantId;
	private int uid;
	private long dateline;
	private String avatar;
	private int status;
	private String name;
	private String descr;

	/**
	 * Returns null for null input or for text that the JSONObject constructor rejects, because
	 * item is created only after parsing succeeds. Absent keys fall back to 0 for numbers and an
	 * empty string for text.
	 */
	public static Applicant fromJson(String json) {
		Applicant item = null;
		if (json != null) {
			try {
				JSONObject jo = new JSONObject(json);
				item = new Applicant();
				item.setApplicantId(jo.optInt("applicant_id"));
				item.setUid(jo.optInt("uid"));
				item.setStatus(jo.optInt("status"));
				// The dateline value is read as an int and then widened into the long field.
				item.setDateline(jo.optInt("dateline"));
				item.setAvatar(jo.optString("applicant_avatar"));
				item.setName(jo.optString("applicant_name"));
				item.setDescr(jo.optString("descr"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	public void setApplicantId(int applicantId) {
		this.applicantId = applicantId;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

}
