/*
 * Plain holder for one configuration entry: a timestamp, a title, a url, a count and a map of
 * string parameters, each set and read through accessors with no checks.
 */
package com.alsania.show.bean;

import java.util.HashMap;

public class ConfigInfo {

	private long timestamp;	//时间戳

	private String title;	//标题

	private String url;	//地址
	private int count;	//数量

	/**
	 * setParams stores the caller's map reference and getParams returns that same map, so a change
	 * made through either one shows in the other.
	 */
	private HashMap<String, String> params;	//参数


	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCount() {
		return count;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

}
