/*
 * Carries the outcome of an MD5 check: a pass flag, an optional prompt and an optional redirect
 * URL. fromJson fills it from JSON, and the fields are public as well as reachable through getters
 * and setters.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class Md5CheckResult implements Serializable {

	/**
	 * These defaults hold only for objects built directly; on every result fromJson returns,
	 * md5Check comes from the JSON.
	 */
	public boolean md5Check = true;
	public String md5CheckPrompt = null;
	public String md5RedirectUrl = null;



	/**
	 * 解析json，缺少md5check或解析失败时返回null
	 * 
	 * @return Md5CheckResult
	 */
	public static Md5CheckResult fromJson(String jsonString) {
		Md5CheckResult md5CheckResult = null;
		try {
			if (jsonString != null) {
				// Values go into a local object that is published only after every step succeeds,
				// so a parse failure returns null rather than a partly filled result.
				Md5CheckResult parsed = new Md5CheckResult();
				JSONObject json = new JSONObject(jsonString);
				if(json.isNull("md5check")){
					return null;
				}
				parsed.setMd5Check(json
						.optBoolean("md5check"));
				// A missing or null prompt or URL leaves the field at its null default.
				if(!json.isNull("md5_check_promt")){
					parsed.setMd5CheckPrompt(json
							.optString("md5_check_promt"));
				}
				if(!json.isNull("md5_redirect_url")){
					parsed.setMd5RedirectUrl(json
							.optString("md5_redirect_url"));
				}
				md5CheckResult = parsed;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5CheckResult;
	}

	public void setMd5Check(boolean md5Check) {
		this.md5Check = md5Check;
	}

	public boolean isMd5Check() {
		return md5Check;
	}

	public String getMd5CheckPrompt() {
		return md5CheckPrompt;
	}


	public void setMd5CheckPrompt(String md5CheckPrompt) {
		this.md5CheckPrompt = md5CheckPrompt;
	}


	public String getMd5RedirectUrl() {
		return md5RedirectUrl;
	}

	public void setMd5RedirectUrl(String md5RedirectUrl) {
		this.md5RedirectUrl = md5RedirectUrl;
	}
}
