/*
 * Holds a label's title, count and description. title and count are also public fields, so the
 * setters and getters add no checks.
 */
package com.alsania.domain;

public class LabelInfo {
	public String title;
	public int count;
	private String desc;

	public String getDesc() {
		return desc;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}
}
