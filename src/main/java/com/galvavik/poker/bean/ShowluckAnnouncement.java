/*
 * Holds the text of one announcement, set only by the constructor and never changed after it.
 */
package com.galvavik.poker.bean;

import java.io.Serializable;

/**
 * 推送公告
 */
public class ShowluckAnnouncement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public ShowluckAnnouncement(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
