/*
 * Serializable holder for an anchor's profile: nickname, signature, images, intro, room number and
 * name, follow, visit and fan counts, rank, live state and viewer count, level and grade,
 * verification, and a map of extras. Every field is a primitive, a String or a HashMap of strings,
 * so default Java serialization can write the whole object. Values are stored and returned as
 * given with no checks, and they stay 0 or null until a setter is called.
 */
package com.alsania.show.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 主播资料
 */
public class AnchorDetail implements Serializable {
    /**
     * sex is an int code, and no meaning is given here for any of its values.
     */
    private int sex;
    private String signature;
    private String nickname;
    private String avatar;
    private String cover;

    private String intro; // 主播简介

    private int roomId; // 房间编号

    /**
     * These counts are raw ints with no bounds checks, so any value, a negative one included, is
     * stored as given.
     */
    private int followCount;
    private int visitCount;
    private int fans; // 粉丝数量
    private int rank; // 排行榜
    private String greeting; // 问候语
    private String location; // 地理位置
    private String banner;

    private int liveStatus; // 主播状态
    private int memberNum; // 直播观者
    /**
     * showDuration is text, not a number, so its format is whatever the caller sets.
     */
    private String showDuration;
    private String bigAvatar;
    private int replayId;
    /**
     * grade and anchorLevel are two separate ints, and nothing here derives one from the other.
     */
    private int grade;
    private int anchorLevel;
    private String roomName; //房间名
    /**
     * verifiedStatus is an int code kept apart from the verifiedReason text, and neither is
     * checked against the other.
     */
    private int verifiedStatus;
    private String verifiedReason;
    /**
     * extras holds the caller's map by reference: setExtras stores it and getExtras returns it
     * without copying, so a change made through either side shows on the other.
     */
    private HashMap<String, String> extras;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public String getNickname() {
        return nickname;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSignature() {
        return signature;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    public void setReplayId(int replayId) {
        this.replayId = replayId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBanner() {
        return this.banner;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getRank() {
        return rank;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    /**
     * Returns the stored roomName, or null if it was never set.
     */
    public String getRoomName() {
        return this.roomName;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public void setShowDuration(String showDuration) {
        this.showDuration = showDuration;
    }

    public String getShowDuration() {
        return this.showDuration;
    }

    public int getVisitCount() {
        return this.visitCount;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public void setBigAvatar(String bigAvatar) {
        this.bigAvatar = bigAvatar;
    }

    public int getReplayId() {
        return this.replayId;
    }

    public void setVerifiedStatus(int verifiedStatus) {
        this.verifiedStatus = verifiedStatus;
    }

    public void setVerifiedReason(String verifiedReason) {
        this.verifiedReason = verifiedReason;
    }

    public int getGrade() {
        return this.grade;
    }

    public int getLiveStatus() {
        return this.liveStatus;
    }

    public int getMemberNum() {
        return this.memberNum;
    }

    public int getAnchorLevel() {
        return this.anchorLevel;
    }

    public String getBigAvatar() {
        return this.bigAvatar;
    }

    public String getVerifiedReason() {
        return this.verifiedReason;
    }

    public HashMap<String, String> getExtras() {
        return this.extras;
    }
}
