/*
 * Holds a titled, described group of ActionNotice items; all three fields are only set and read
 * through plain accessors, with no parsing of its own.
 */
package com.alsania.domain;

import java.util.List;

public class ActionGroup {
	private String title;
	private String description;
	/**
	 * Holds the list reference passed to setActions.
	 */
	private List<ActionNotice> actions;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setActions(List<ActionNotice> actions) {
		this.actions = actions;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<ActionNotice> getActions() {
		return actions;
	}

}
