/*
 * Serializable holder for a titled entry: title, subtitle, remark, icon and link URLs, an extra
 * string, and int fields for level, count, total, status and sort order. Every field is a String
 * or an int, so default Java serialization writes them all.
 */
package com.alsania.show.bean;

import java.io.Serializable;

/**
 * Any field added here must also be serializable, or serializing an instance will fail.
 */
public class TitledItem implements Serializable {
	private String title;
	private String subtitle;	//副标题
	private String remark;	//备注
	private String iconUrl;		//图标、配图
	private String linkUrl;
	private String extra;
	private int level;
	/**
	 * count and total are independent ints, and nothing keeps count at or below total.
	 */
	private int count;
	private int total;
	private int status;
	private int sortOrder;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRemark(String remark){
		this.remark = remark;
	}
	public String getTitle() {
		return title;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getCount() {
		return count;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getTotal() {
		return total;
	}
}
