/*
 * Parses a room owner's nickname, large avatar and room number from JSON text. Null input, or text
 * that fails to parse, gives null; a missing key gives an empty string or 0.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

/**
 * 主播房间信息
 */
public class RoomOwner {

    private String nickname;
    private String bigAvatar;
    private int roomId; // 房间编号

    public static RoomOwner parseOwner(String result) {
        RoomOwner owner = null;
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                // The owner is created only after the text parses, so a parse failure returns null
                // instead of an empty owner.
                owner = new RoomOwner();
                owner.setNickname(object.optString("nickname"));
                owner.setBigAvatar(object.optString("big_avatar"));
                owner.setRoomId(object.optInt("roomid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return owner;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }


}
