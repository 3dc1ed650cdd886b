/*
 * Plain holder for one layout block: display text and URLs, a sort order, a timestamp, a size,
 * padding, spacing, an enabled flag and an extra string. Setters store values unchecked and
 * getters return them as stored, so unset fields stay 0, null or false.
 */
package com.alsania.show.bean;

public class LayoutInfo {
	private String title;	//标题
	private String subtitle;	//子标题
	private String iconUrl;	//图标地址
	private String linkUrl;	//内容的链接
	private int sortOrder;	//排序顺序

	private long timestamp;		//时间戳

	private int width;

	private int height;

	/**
	 * padding and spacing are ints stored with no range check, so negative values are kept as
	 * given.
	 */
	private int padding;

	private int spacing;

	/**
	 * This defaults to false, so a block counts as disabled until setEnabled(true) is called.
	 */
	private boolean enabled;

	/**
	 * extra is held as an opaque string that this class never parses.
	 */
	private String extra;

	public long getTimestamp() {
		return timestamp;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getHeight() {
		return height;
	}

	public int getPadding() {
		return padding;
	}

	public int getSpacing() {
		return spacing;
	}



}
