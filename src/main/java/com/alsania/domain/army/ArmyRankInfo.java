/*
 * Builds army ranking entries from a response whose "data" holds either a custArmyGuardAnchor
 * object or a teamrankinglists array. parseAnchor and parseList both hand each object to parse.
 * parse reads the required fields with get methods and reads the optional conValue and rank with
 * opt methods.
 */
package com.alsania.domain.army;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyRankInfo {

    private int armyId;
    private int rank;
    private int conValue; //本场守护值
    private String armyName;
    private String badgeUrl;
    private int armyLevel;
    private int showArmyGroupId;

    /**
     * Returns null when "data" is absent, when it has no custArmyGuardAnchor, or when a required
     * field inside that object is missing or has the wrong type.
     */
    public static ArmyRankInfo parseAnchor(JSONObject json) {
        ArmyRankInfo armyRankinfo;
        try {
            JSONObject data = json.getJSONObject("data");
            if (!data.has("custArmyGuardAnchor")) {
                return null;
            }
            armyRankinfo = parse(data.getJSONObject("custArmyGuardAnchor"));
            if(armyRankinfo == null){
                return null;
            }
            return armyRankinfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. A missing array or any bad element gives an empty list, which also
     * discards the entries already parsed.
     */
    public static ArrayList<ArmyRankInfo> parseList(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            JSONArray items = data.getJSONArray("teamrankinglists");
            if (items == null) {
                return new ArrayList<ArmyRankInfo>();
            } else {
                ArrayList<ArmyRankInfo> activitys = new ArrayList<ArmyRankInfo>();
                int count = items.length();
                for (int i = 0; i < count; i++) {
                    JSONObject o = items.getJSONObject(i);
                    activitys.add(parse(o));
                }

                return activitys;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<ArmyRankInfo>();

    }

    /**
     * Throws JSONException when armyId, armyLevel, armyName, badgeUrl or showArmyGroupId is
     * missing. conValue and rank default to 0 instead.
     */
    private static ArmyRankInfo parse(JSONObject o) throws JSONException {
        if (o == null) {
            return null;
        }

        ArmyRankInfo rankInfo = new ArmyRankInfo();
        rankInfo.armyId = o.getInt("armyId");
        rankInfo.armyLevel = o.getInt("armyLevel");
        rankInfo.armyName = o.getString("armyName");
        rankInfo.badgeUrl = o.getString("badgeUrl");
        rankInfo.conValue = o.optInt("conValue");
        rankInfo.rank = o.optInt("rank");
        rankInfo.showArmyGroupId = o.getInt("showArmyGroupId");

        return rankInfo;

    }

    public int getConValue() {
        return conValue;
    }

    public String getArmyName() {
        return armyName;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public int getArmyLevel() {
        return armyLevel;
    }
}
