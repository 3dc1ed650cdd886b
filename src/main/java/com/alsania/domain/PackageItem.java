/*
 * Holds one chat prompt text with its ids, gender and key; fromJson fills it from a JSON object.
 */
package com.alsania.domain;

/**
 * A quick-reply or prompt text of the chat: its id, type and subtype, the gender it is for, its
 * key and the text.
 */
public class PackageItem {
	private int id;
	private int type;
	private int subtype;
	private int gender;
	private String key;
	private String content;

	/** One of the notice poll's texts ("replys": id, type, subtype, gender, key, content). */
	public static PackageItem fromJson(org.json.JSONObject o) {
		// Absent keys give 0 or the empty string, never null; a null object throws
		// NullPointerException.
		PackageItem item = new PackageItem();
		item.id = o.optInt("id");
		item.type = o.optInt("type");
		item.subtype = o.optInt("subtype");
		item.gender = o.optInt("gender");
		item.key = o.optString("key");
		item.content = o.optString("content");
		return item;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getSubtype() {
		return subtype;
	}

	public int getGender() {
		return gender;
	}

	public String getKey() {
		return key;
	}

	public String getContent() {
		return content;
	}
}
