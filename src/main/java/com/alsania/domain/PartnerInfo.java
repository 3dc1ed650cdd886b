/*
 * Holds a partner's profile and vote count, parsed from a JSON string by parse and read back
 * through getters.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class PartnerInfo implements Serializable {

    private int partnerId;
    private int gender;
    private Date birthday;
    private String intro;
    private String username;
    private String avatar;
    private int voteNum;

    /**
     * Returns null only when content is null. JSON errors are caught, so malformed text yields a
     * PartnerInfo with default fields, while missing keys give 0 or an empty string; keys are
     * lower case without separators, such as partnerid and votenum.
     */
    public static PartnerInfo parse(String content) {
        PartnerInfo pi = null;
        if (content != null) {
            pi = new PartnerInfo();
            try {
                JSONObject json = new JSONObject(content);
                pi.setPartnerId(json.optInt("partnerid"));
                pi.setUsername(json.optString("username"));
                pi.setIntro(json.optString("intro"));
                pi.setAvatar(json.optString("avatar"));
                pi.setGender(json.optInt("gender"));
                pi.setVoteNum(json.optInt("votenum"));
                // birthday is read as seconds and multiplied by 1000 for the milliseconds Date
                // expects: 86400 becomes 86400000, one day after the epoch. A missing value gives
                // 0, so birthday becomes the epoch rather than null.
                long time = json.optLong("birthday");
                pi.setBirthday(new Date(time * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pi;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getIntro() {
        return intro;
    }

    public int getGender() {
        return gender;
    }
}
