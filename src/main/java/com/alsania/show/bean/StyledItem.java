/*
 * Plain holder for one styled list item: style and index, title and summary, an icon URL, count,
 * level, total, status and a string map of extras. Setters store values as given and getters
 * return them.
 */
package com.alsania.show.bean;

import java.util.HashMap;

public class StyledItem {

	/**
	 * style is stored as given; nothing limits its value.
	 */
	private int style;
	private int index;
	private String title;
	private String summary;

	private String iconUrl;
	private int count;
	private int level;

	private int total;
	private int status;
	/**
	 * setExtras keeps the caller's map reference and getExtras returns that same map, so edits
	 * made through either one are shared.
	 */
	private java.util.HashMap<String,String> extras;


	public String getIconUrl() {
		return iconUrl;
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStyle() {
		return style;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}


}
