/*
 * An immutable record of one tab, set in full by its constructor and only read after that.
 */
package com.alsania.show.bean;

/**
 * One gift panel tab: the category name, the time its newest gift went on the shelf (drives the
 * "new" dot) and the category id (8888 is the bag).
 */
public class TabItemBean {

	private String name;
	private long timestamp;
	private int tabId;

	public TabItemBean(String name, long timestamp, int tabId) {
		this.name = name;
		this.timestamp = timestamp;
		this.tabId = tabId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Another name for getName; both return the same field.
	 */
	public String getTabName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getTabId() {
		return tabId;
	}
}
