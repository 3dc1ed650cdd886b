/*
 * Maps one auction entry from JSON text into an AuctionRecord: parse fills every field through its
 * setter, and the getters hand the values back unchanged.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class AuctionRecord {
	private int cost;
	private String auctorAvatar;
	private int targetUid;
	private int auctorUid;
	private String targetAvatar;
	private String targetNickname;
	private String auctorNickname;
	private int roomId;
	private long dateline;

	/**
	 * Returns null only for null input. Any other text yields a record, because the object is
	 * created before the JSON is parsed, so malformed JSON is caught and logged with every field
	 * left at 0 or null.
	 */
	public static AuctionRecord parse(String json) {
		if (json == null)
			return null;
		AuctionRecord auctionRecord = new AuctionRecord();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The bidder's id comes from the bare "auctor" key, while its avatar and nickname use
			// keys prefixed with "auctor_". Missing keys read as 0 or an empty string.
			auctionRecord.setAuctorUid(jsonObject.optInt("auctor"));
			auctionRecord.setAuctorAvatar(jsonObject
					.optString("auctor_avatar"));
			auctionRecord.setAuctorNickname(jsonObject
					.optString("auctor_nickname"));
			auctionRecord.setCost(jsonObject.optInt("cost"));
			// Dateline is kept exactly as sent. Unlike BlockedUser and UserCard, it is not
			// multiplied by 1000 into a Date here.
			auctionRecord.setDateline(jsonObject.optLong("dateline"));
			auctionRecord.setRoomId(jsonObject.optInt("roomid"));
			auctionRecord
					.setTargetNickname(jsonObject.optString("target_nickname"));
			auctionRecord.setTargetUid(jsonObject.optInt("target_uid"));
			auctionRecord
					.setTargetAvatar(jsonObject.optString("target_avatar"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return auctionRecord;
	}

	public String getTargetAvatar() {
		return targetAvatar;
	}
	
	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public String getAuctorAvatar() {
		return auctorAvatar;
	}

	public void setTargetUid(int targetUid) {
		this.targetUid = targetUid;
	}

	public void setTargetAvatar(String targetAvatar) {
		this.targetAvatar = targetAvatar;
	}

	public int getTargetUid() {
		return targetUid;
	}

	public void setAuctorUid(int auctorUid) {
		this.auctorUid = auctorUid;
	}

	public void setAuctorAvatar(String auctorAvatar) {
		this.auctorAvatar = auctorAvatar;
	}

	public int getAuctorUid() {
		return auctorUid;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setTargetNickname(String targetNickname) {
		this.targetNickname = targetNickname;
	}

	public String getTargetNickname() {
		return targetNickname;
	}

	public void setAuctorNickname(String auctorNickname) {
		this.auctorNickname = auctorNickname;
	}

	public String getAuctorNickname() {
		return auctorNickname;
	}

	/**
	 * Returns 0 when the JSON had no dateline key or its value was not numeric.
	 */
	public long getDateline() {
		return dateline;
	}
}
