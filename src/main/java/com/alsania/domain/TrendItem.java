/*
 * Maps one trend entry from JSON text into a TrendItem through its setters; the getters return the
 * stored values unchanged.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class TrendItem {
    private int trendId;
    private int fuid;
    private String avatar;
    private String nickname;
    private int gender;
    private long dateline;
    private String trendDesc;
    private int category;
    private int otherId;
    private String otherAvatar;

    /**
     * Returns null for null or malformed input, because new JSONObject throws before trendItem is
     * created and the catch leaves it null. Any JSON object, even an empty one, yields a
     * TrendItem.
     */
    public static TrendItem parse(String json) {
        TrendItem trendItem = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            trendItem = new TrendItem();
            // Each opt call falls back to 0 or an empty string for a missing key, so no read here
            // can throw once the object has parsed.
            trendItem.setTrendId(jsonObject.optInt("trend_id"));
            trendItem.setFuid(jsonObject.optInt("fuid"));
            trendItem.setAvatar(jsonObject.optString("avatar"));
            trendItem.setNickname(jsonObject.optString("nickname"));
            trendItem.setGender(jsonObject.optInt("gender"));
            // dateline is stored as the raw long from the JSON, with no scaling.
            trendItem.setDateline(jsonObject.optLong("dateline"));
            trendItem.setTrendDesc(jsonObject.optString("trend_desc"));
            trendItem.setCategory(jsonObject.optInt("category"));
            // otherId comes from other_id and otherAvatar from other_avatar, while fuid is read
            // from the key of the same name.
            trendItem.setOtherId(jsonObject.optInt("other_id"));
            trendItem.setOtherAvatar(jsonObject.optString("other_avatar"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trendItem;
    }

    public int getTrendId() {
        return trendId;
    }

    public void setTrendId(int trendId) {
        this.trendId = trendId;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getFuid() {
        return fuid;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {

        return avatar;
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

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTrendDesc(String trendDesc) {
        this.trendDesc = trendDesc;
    }

    /**
     * Returns 0 when the dateline key was missing or not numeric.
     */
    public long getDateline() {
        return dateline;
    }

    public String getTrendDesc() {
        return trendDesc;
    }

    public int getCategory() {
        return category;
    }

    public int getOtherId() {
        return otherId;
    }

    public void setOtherId(int otherId) {
        this.otherId = otherId;
    }

    public void setOtherAvatar(String otherAvatar) {
        this.otherAvatar = otherAvatar;
    }

    public String getOtherAvatar() {
        return otherAvatar;
    }
}
