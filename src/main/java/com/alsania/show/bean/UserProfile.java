/*
 * Extends BaseUser with a user's full profile and builds it from a JSON object. fromJson fills the
 * inherited uid, nickname, avatar and role through BaseUser's setters and sets the other fields
 * directly from keys such as "gold_vip" and "army_name". It then collects the medal picture URLs.
 * Because equality comes from BaseUser, two profiles with the same uid are equal even when their
 * other fields differ.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile extends BaseUser {
    public int level;
    public int rank;
    public int wand;
    public int noble;
    public int vehicle;
    public int gender;

    public int family;
    public int online;
    /**
     * hasMedal comes from "has_medal", while medalUrls is filled separately from "medals", and the
     * two are not checked against each other.
     */
    public int hasMedal;

    public int armyLevel;

    public int goldVip;
    public int roomId; //房间ID

    public String levelUrl;

    public String rankUrl;

    public String familyUrl;

    public String creditUrl;
    public String nobleUrl;
    public String vehicleUrl;
    public String wandUrl;
    public String vipUrl;
    public String roleUrl;
    public String expUrl;
    public String verifiedUrl;

    public ArrayList<String> medalUrls;
    public String armyName;
    public String badgeUrl;

    public String armyTitleUrl;

    public static UserProfile fromJson(JSONObject json) {
        // A null json gives null rather than an empty profile.
        if (json == null) return null;

        UserProfile userProfile = new UserProfile();
        // The room id comes from the lower-case "roomid" key, whereas most other compound keys
        // here use underscores, such as "gold_vip".
        userProfile.roomId = json.optInt("roomid");
        userProfile.setAvatar(json.optString("avatar"));
        userProfile.setUid(json.optInt("uid"));
        userProfile.setNickname(json.optString("nickname"));
        userProfile.family = json.optInt("family");
        userProfile.setRole(json.optInt("role"));
        userProfile.level = json.optInt("level");
        userProfile.rank = json.optInt("rank");
        userProfile.noble = json.optInt("noble");
        userProfile.wand = json.optInt("wand");
        userProfile.goldVip = json.optInt("gold_vip");
        userProfile.levelUrl = json.optString("level_url");
        userProfile.rankUrl = json.optString("rank_url");
        userProfile.nobleUrl = json.optString("noble_url");
        userProfile.vehicle = json.optInt("vehicle");
        userProfile.vehicleUrl = json.optString("vehicle_url");
        userProfile.wandUrl = json.optString("wand_url");
        userProfile.familyUrl = json.optString("family_url");
        userProfile.vipUrl = json.optString("vip_url");
        userProfile.roleUrl = json.optString("role_url");
        userProfile.creditUrl = json.optString("credit_url");
        userProfile.hasMedal = json.optInt("has_medal");
        userProfile.online = json.optInt("online");
        userProfile.armyLevel = json.optInt("army_level");
        userProfile.badgeUrl = json.optString("badge_url");
        userProfile.armyName = json.optString("army_name");
        userProfile.armyTitleUrl = json.optString("army_title_url");
        userProfile.gender = json.optInt("gender");
        userProfile.expUrl = json.optString("exp_url");
        userProfile.verifiedUrl = json.optString("verified_url");

        // medalUrls is always a new list, which is empty when "medals" is absent, so after
        // fromJson callers need no null check on it.
        userProfile.medalUrls = new ArrayList<String>();
        JSONArray array = json.optJSONArray("medals");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // An element that is not a JSON object makes optJSONObject return null, and the
                // next call throws an exception that is not caught here and ends the parse. An
                // object lacking "medal_url" adds an empty string.
                JSONObject object = array.optJSONObject(i);
                userProfile.medalUrls.add(object.optString("medal_url"));
            }
        }

        return userProfile;
    }

}
