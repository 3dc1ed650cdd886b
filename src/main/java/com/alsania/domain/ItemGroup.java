/*
 * Named group holding a list of ActionNotice items; setItems keeps the caller's list reference,
 * not a copy.
 */
package com.alsania.domain;

import java.util.List;

public class ItemGroup {
	private String name;
	private List<ActionNotice> items;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setItems(List<ActionNotice> items) {
		this.items = items;
	}
	public List<ActionNotice> getItems() {
		return items;
	}

}
