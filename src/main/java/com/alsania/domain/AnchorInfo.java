/*
 * Holds an anchor's room id, avatar, nickname, level image link and live status, built from a JSON
 * string by fromJson; the setters only store values and the class exposes no getters.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class AnchorInfo implements Serializable {
	private int roomId;
	private String avatar;
	private String nickname;
	private String levelUrl;
	private int liveStatus; // 直播状态

	public static AnchorInfo fromJson(String json) {
		AnchorInfo anchor = null;
		if (json != null) {

			try {
				JSONObject jAnchorInfo = new JSONObject(json);
				// The object is created only after the JSON parses, so malformed input, like a
				// null string, returns null; keys missing from valid JSON give 0 for numbers and
				// an empty string for text.
				anchor = new AnchorInfo();
				anchor.setRoomId(jAnchorInfo.optInt("roomid"));
				anchor.setNickname(jAnchorInfo.optString("nickname"));
				anchor.setAvatar(jAnchorInfo.optString("avatar"));
				anchor.setLevelUrl(jAnchorInfo.optString("level_url"));
				anchor.setLiveStatus(jAnchorInfo.optInt("live_status"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return anchor;
	}

	private void setLiveStatus(int liveStatus) {
		this.liveStatus = liveStatus;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLevelUrl(String levelUrl) {
		this.levelUrl = levelUrl;
	}

}
