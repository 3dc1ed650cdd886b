/*
 * Maps a user card from JSON text and turns the birthday seconds value into a java.util.Date.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class UserCard {
    private int uid;
    private String nickname;
    private String avatar;
    private int gender;
    private Date birthday;
    private String intimate;
    private String categoryDesc;

    public static UserCard parse(String json) {
        // Both null and the empty string return null. Any other text yields a UserCard, because
        // the object exists before the JSON is parsed, so malformed text returns a card with all
        // fields unset.
        if (json == null || "".equals(json)) return null;
        UserCard user = null;
        try {
            user = new UserCard();
            JSONObject jsonObject = new JSONObject(json);
            user.setUid(jsonObject.optInt("uid"));
            user.setAvatar(jsonObject.optString("avatar"));
            user.setNickname(jsonObject.optString("nickname"));
            user.setGender(jsonObject.optInt("gender"));
            long birthday = jsonObject.optLong("birthday");
            // Date takes milliseconds, so the value is scaled by 1000: a birthday of 86400 becomes
            // 86,400,000 ms, one day after the epoch. A missing birthday reads as 0 and gives the
            // epoch itself, not null.
            user.setBirthday(new Date(birthday * 1000));
            user.setIntimate(jsonObject.optString("intimate"));
            user.setCategoryDesc(jsonObject.optString("category_desc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setIntimate(String intimate) {
        this.intimate = intimate;
    }

    /**
     * Null only when parsing failed before the birthday line; otherwise a Date, possibly the
     * epoch.
     */
    public Date getBirthday() {
        return birthday;
    }

    public void setCategoryDesc(String categoryDesc) {
        this.categoryDesc = categoryDesc;
    }

    public String getIntimate() {
        return intimate;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }
}
