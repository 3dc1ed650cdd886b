/*
 * Holds one row of an occupy ranking and turns a JSON result into a list of rows. parseRankList
 * reads each element of "occupyRankList" through the setters and gives every row the same extras
 * map passed by the caller. A field absent from the JSON comes out as 0 or an empty string.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OccupyRankItem {
    private int uid;
    private int roomId;
    private String nickname;
    private String levelUrl;
    private int conValue;
    private String avatar;
    private int liveStatus;

    /**
     * This holds whatever map the caller passed. parseRankList gives every row the same map
     * instance, so a change made through one row's getExtras shows in every row from that call.
     */
    private java.util.HashMap<String, String> extras;

    public String getAvatar() {
        return avatar;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setConValue(int conValue) {
        this.conValue = conValue;
    }

    public int getConValue() {
        return conValue;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public int getUid() {
        return uid;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    /**
     * A null result gives an empty list. extras may be null and is stored as given.
     */
    public static ArrayList<OccupyRankItem> parseRankList(JSONObject result, HashMap<String, String> extras){
        ArrayList<OccupyRankItem> list = new ArrayList<OccupyRankItem>();
        if (result != null) {
            // A missing "occupyRankList" leaves array null, and the loop then runs no times,
            // giving an empty list.
            JSONArray array = result.optJSONArray("occupyRankList");
            for (int i = 0; array != null && i < array.length(); ++i) {
                // An exception for one element is printed and only that element is dropped;
                // parsing goes on with the next. For example, a non-object entry leaves object
                // null.
                try {
                    OccupyRankItem item = new OccupyRankItem();
                    JSONObject object = array.optJSONObject(i);
                    // Keys are case-sensitive and must match the server names exactly: the room id
                    // comes from "roomid", while the live status comes from "liveStatus".
                    item.setRoomId(object.optInt("roomid"));
                    item.setNickname(object.optString("nickname"));
                    item.setAvatar(object.optString("avatar"));
                    item.setLevelUrl(object.optString("levelUrl"));
                    item.setLiveStatus(object.optInt("liveStatus"));
                    item.setConValue(object.optInt("conValue"));
                    item.setUid(object.optInt("uid"));
                    item.setExtras(extras);
                    list.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
