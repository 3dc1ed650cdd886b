/*
 * Plain serializable holder for a user's id, nickname, avatar, level and gender, with a getter and
 * setter for each field and no parsing of its own.
 */
package com.alsania.domain;

import java.io.Serializable;

public class Profile implements Serializable {
    private int uid;
    private String nickname;
    private String avatar;
    private int level;
    private int gender;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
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

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

}
