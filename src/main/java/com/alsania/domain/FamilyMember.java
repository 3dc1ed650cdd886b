/*
 * Maps one family member's JSON object to a FamilyMember with id, nickname, avatar, gender and
 * member class.
 */
package com.alsania.domain;

import org.json.JSONObject;

/**
 * 家族成员类
 *
 */
public class FamilyMember {
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    public void setMemberClass(int memberClass) {
        this.memberClass = memberClass;
    }
    private int userId;  /*成员id*/
    private String username;  /*用户昵称*/
    private String avatar; /*用户头像*/
    private int gender;  /*性别*/
    private int memberClass;  /*级别*/
    /**
     * Returns null for null input or for text that is not a JSON object, because the member is
     * created only after parsing succeeds. Missing keys read as 0 or an empty string.
     */
    public static FamilyMember parse(String json) {
        if(json == null)
            return null;
        FamilyMember member = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            member = new FamilyMember();
            // userId is read from the uid key, not from a user_id key.
            member.setUserId(jsonObject.optInt("uid"));
            member.setUsername(jsonObject.optString("username"));
            member.setAvatar(jsonObject.optString("avatar"));
            member.setGender(jsonObject.optInt("gender"));
            member.setMemberClass(jsonObject.optInt("member_class"));
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return member;
    }
}
