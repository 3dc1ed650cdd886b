/*
 * Parses one user relation entry (profile, relation code, talk time, money) from a JSON string.
 * Unlike the other parsers, each value is read as a string and converted with Integer.parseInt or
 * Long.parseLong. Keys that are absent or JSON null are skipped, so their fields keep their
 * defaults.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class UserRelation {
    private int uid;						//用户ID
    private String nickname;        		//用户昵称
    private String avatar;            		//用户头像
    private int gender;               		//性别
    private Date birthday;                  //用户生日
    private String talkTime;                //talk_time
    /**
     * Unlike birthday, dateline is stored as raw milliseconds in a long rather than as a Date.
     */
    private long dateline;                    //时间
    private int relation;                   //关系
    private String money;                   //费用
    
    //解析json
    public static UserRelation fromJson(String jsonStr) {
        // Returns null only when jsonStr is null. Any exception is caught, and the fields checked
        // after the failing key stay unset.
        UserRelation followInfo = null;
        if (jsonStr != null) {
            followInfo = new UserRelation();
            try {
                JSONObject object = new JSONObject(jsonStr);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // one leaves uid at 0.
                if (!object.isNull("uid")) {
                    // A JSON number 12 comes back as "12" and parses to 12. A value such as "" or
                    // "12.5" throws NumberFormatException, and the remaining keys are then
                    // skipped.
                    followInfo.setUid(Integer.parseInt(object.optString("uid")));
                }
                if (!object.isNull("nickname")) {
                    followInfo.setNickname(object.optString("nickname"));
                }
                if (!object.isNull("avatar")) {
                    followInfo.setAvatar(object.optString("avatar"));
                }
                if (!object.isNull("gender")) {
                    followInfo.setGender(Integer.parseInt(object.optString("gender")));
                }
                if (!object.isNull("birthday")) {
                    // Seconds are scaled to milliseconds for Date, e.g. "946684800" gives
                    // 946684800000.
                    long birthday = Long.parseLong(object.optString("birthday"))*1000;
                    followInfo.setBirthday(new Date(birthday));
                }
                if (!object.isNull("talk_time")) {
                    followInfo.setTalkTime(object.optString("talk_time"));
                }
                if (!object.isNull("dateline")) {
                    // Multiplied by 1000 like birthday, e.g. "1600" stores 1600000.
                    followInfo.setDateline(Long.parseLong(object.optString("dateline"))*1000);
                }
                if (!object.isNull("relation")) {
                    followInfo.setRelation(Integer.parseInt(object.optString("relation")));
                }
                if (!object.isNull("money")) {
                    followInfo.setMoney(object.optString("money"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return followInfo;
    }
    public void setUid(int uid) {
        this.uid = uid;
    }
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
    public void setGender(int gender) {
        this.gender = gender;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public void setRelation(int relation) {
        this.relation = relation;
    }
    public void setTalkTime(String talkTime) {
        this.talkTime = talkTime;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    
}
