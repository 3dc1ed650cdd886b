/*
 * Holds a floating room notice as public fields that the view reads and writes directly.
 */
package com.alsania.domain;

/**
 * One floating room notice (gift, entrance, level-up, guard ...) shown by CustomShowMessageView.
 * type selects the look; category 1 notices from the same user and room merge their counts.
 */
public class LiveMessage {

	public int type;
	public int category;
	public int roomId;
	public int userId;
	public int count;
	public String nickname;
	public String avatarUrl;
	public String contentUrl;
	public String tag;

	/**
	 * Copies every field from other, so one instance can be reused to show a new notice; strings
	 * are shared references.
	 */
	public void copyFrom(LiveMessage other) {
		type = other.type;
		category = other.category;
		roomId = other.roomId;
		userId = other.userId;
		count = other.count;
		nickname = other.nickname;
		avatarUrl = other.avatarUrl;
		contentUrl = other.contentUrl;
		tag = other.tag;
	}
}
