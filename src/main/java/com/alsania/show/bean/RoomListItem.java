/*
 * Holds one entry of a room list and builds a list of them from a JSON array. parseList reads each
 * element's keys with org.json's opt getters, so a missing key becomes 0, 0L or an empty string.
 * uid, gender and verified are read with optString, so a JSON number arrives as its string form.
 * Every item gets the same extras map. An element that throws while being read is logged and
 * skipped, so the list may be shorter than the array, and a null array gives an empty list.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播房间
 */
public class RoomListItem {
    private String avatar;
    private String nickname;
    private String showId;
    /**
     * verified is text here, while AnchorDetail keeps a verification status as an int.
     */
    private String verified;
    private String location;
    /**
     * uid is a string here, unlike FollowUser's int uid, because it is read with optString.
     */
    private String uid;
    private String gender;
    private String greeting;
    private String levelUrl;
    private String showDuration;
    private String bigAvatar;
    private String verifiedReason;
    private int roomId;
    private int liveStatus;
    private int memberNum;
    private int grade;
    private int replayId;
    private int visitCount;
    /**
     * endDate is a long from the end_dt key, and no time unit is fixed here.
     */
    private long endDate;
    /**
     * extras is the caller's map held by reference; getExtras returns that same map.
     */
    private HashMap<String, String> extras;


    public String getAvatar() {
        return avatar;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public String getNickname() {
        return nickname;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getBigAvatar() {
        return bigAvatar;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getReplayId() {
        return replayId;
    }

    public void setReplayId(int replayId) {
        this.replayId = replayId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setShowDuration(String showDuration) {
        this.showDuration = showDuration;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    public void setVerifiedReason(String verifiedReason) {
        this.verifiedReason = verifiedReason;
    }


    public static ArrayList<RoomListItem> parseList(JSONArray array, HashMap<String, String> extras) {

        ArrayList<RoomListItem> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    RoomListItem info = new RoomListItem();
                    // A non-object element gives null here; the first read below throws, the catch
                    // skips only that element, and the loop goes on.
                    JSONObject obj = array.optJSONObject(i);

                    info.setAvatar(obj.optString("avatar"));
                    info.setNickname(obj.optString("nickname"));
                    // The keys roomid and showid have no underscore, unlike the snake_case keys
                    // around them.
                    info.setRoomId(obj.optInt("roomid"));
                    info.setShowId(obj.optString("showid"));
                    info.setVerified(obj.optString("verified"));
                    info.setLocation(obj.optString("location"));
                    info.setUid(obj.optString("uid"));
                    info.setGender(obj.optString("gender"));
                    info.setGreeting(obj.optString("greeting"));
                    info.setGrade(obj.optInt("grade"));
                    info.setLevelUrl(obj.optString("level_url"));
                    info.setLiveStatus(obj.optInt("live_status"));
                    info.setMemberNum(obj.optInt("member_num"));
                    info.setShowDuration(obj.optString("show_duration"));
                    info.setBigAvatar(obj.optString("big_avatar"));
                    info.setReplayId(obj.optInt("replay_id"));
                    info.setVerifiedReason(obj.optString("verified_reason"));
                    info.setVisitCount(obj.optInt("visit_count"));
                    // end_dt is read with optLong, so values beyond the int range are kept whole.
                    info.setEndDate(obj.optLong("end_dt"));
                    // All items share this one map reference, so a change through one shows on
                    // every item.
                    info.setExtras(extras);

                    list.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
