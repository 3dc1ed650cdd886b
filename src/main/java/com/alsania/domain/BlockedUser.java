/*
 * Turns a JSON string into a user profile with uid, nickname, gender, avatar, intro, a creation
 * date and a birthday. parse always hands back an object: on null input or a parse error the
 * caller gets a profile whose fields hold only their defaults. Second-based timestamps are
 * multiplied by 1000 to give the millisecond values that Date expects.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

/**
 * Public profile of a user. Both dates are built from second-based timestamps.
 */
public class BlockedUser {
    private int uid;
    private String nickname;
    private int gender;
    private String avatar;
    private String intro;
    private Date createTime;
    private Date birthday;

    /**
     * Never returns null. Null input and malformed JSON both give an empty profile.
     */
    public static BlockedUser parse(String json) {
        // Returned as it is when the input is null, so the caller never has to check for null.
        BlockedUser userProfile = new BlockedUser();
        if (json == null) return userProfile;

        try {
            // Throws on malformed text; the catch below then returns the empty profile.
            JSONObject jsonObject = new JSONObject(json);

            // This second allocation replaces the instance made above, so a parse failure still
            // returns an empty object.
            userProfile = new BlockedUser();
            // optInt gives 0 for a missing uid or gender, so 0 means absent.
            userProfile.setUid(jsonObject.optInt("uid"));
            // optString gives the empty string for a missing key, never null.
            userProfile.setNickname(jsonObject.optString("nickname"));
            userProfile.setGender(jsonObject.optInt("gender"));
            // Converts seconds to milliseconds, e.g. 1500000000 becomes 1500000000000. An absent
            // key gives epoch 0, not null.
            Date createTime = new Date(jsonObject.optLong("dateline") * 1000);
            userProfile.setCreateTime(createTime);
            userProfile.setAvatar(jsonObject.optString("avatar"));
            userProfile.setIntro(jsonObject.optString("intro"));
            // A missing birthday likewise becomes new Date(0) instead of null.
            userProfile.setBirthday(new Date(jsonObject.optLong("birthday") * 1000));

        } catch (Exception e) {
            // Only prints the error; nothing is rethrown, so the caller cannot tell a failed parse
            // from empty data.
            e.printStackTrace();
        }

        // Holds every field the JSON supplied, or only defaults if parsing failed.
        return userProfile;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getBirthday() {
        return birthday;
    }
}
