package com.alsania.show.bean;

/**
 * Plain share content holder. It has setters but only one getter.
 */
public class ShareInfo2 {
	private String title;	//标题
	private String subtitle;	//副标题
	private String description;	//描述
	private String imageUrl;	//图片地址
	private String linkUrl;
	private int level;
	private int count;
	private int total;

	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
