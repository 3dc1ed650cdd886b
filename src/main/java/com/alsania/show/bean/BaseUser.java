/*
 * Holds the basic identity of a user (id, nickname, avatar and role) and defines equality by uid
 * alone. equals and hashCode both depend only on uid, and the class check means a BaseUser never
 * equals an instance of a subclass.
 */
package com.alsania.show.bean;

public class BaseUser {
    private int uid;	//整数，用户ID
    private String nickname;	//用户昵称
    private String avatar;		//头像URL
    private int role;	//人物角色

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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

    public void setRole(int role) {
        this.role = role;
    }
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // This uses getClass rather than instanceof, so a BaseUser and a UserProfile with the same
        // uid are not equal.
        if (getClass() != object.getClass())
            return false;

        BaseUser other = (BaseUser) object;
        if (uid == other.uid)
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For uid 7 the hash is 31 + 7 = 38.
        result = prime * result + uid;
        return result;
    }
}
