/*
 * Serializable value holding a key, name, id and kind, where isSameAs compares all four fields of
 * two entries.
 */
package com.alsania.domain;

import java.io.Serializable;

public class ContactEntry implements Serializable { 
	private String key; 
	private String name;
	private int id;
	private int kind;
	
	public ContactEntry(){
	}

	public String getName() {
		return name;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns true only when id, name, key and kind all match. name and key are compared by
	 * calling equals on this entry's values, so both must be non-null.
	 */
	public boolean isSameAs(ContactEntry info) {
		if (id == info.getId()
				&& name.equals(info.getName())
				&& key.equals(info.getKey())
				&& kind == info.getKind()) {
			return true;
		}
		return false;
	}

	public String getKey() {
		return key;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public int getKind() {
		return kind;
	}
	
	public int getId() {
		return id;
	}

}
