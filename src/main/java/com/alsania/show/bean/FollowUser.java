/*
 * Holds one followed user and builds a list of them from a JSON array. parseList walks the array
 * in order and reads each object's fields by key with org.json's opt getters, so a missing key
 * becomes 0, 0L or an empty string. Every item built gets the same extras map that was passed in.
 * An element that throws while being read is logged and skipped, so the list can be shorter than
 * the array, and a null array gives an empty list.
 */
package com.alsania.show.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUser {
  private int uid;
  private String name;
  private int roomId;
  private String avatar;
  /**
   * endDate is a long read with optLong, and no time unit is fixed here.
   */
  private long endDate;
  private int isDefault;
  private String nickName;
  private String anchorLevelUrl;
  private int level;
  private HashMap<String, String> extras;

  public String getAvatar() {
    return avatar;
  }

  public void setRoomId(int roomId) {
    this.roomId = roomId;
  }

  public void setEndDate(long endDate) {
    this.endDate = endDate;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setExtras(HashMap<String, String> extras) {
    this.extras = extras;
  }

  public int getRoomId() {
    return roomId;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getUid() {
    return uid;
  }

  public void setIsDefault(int isDefault) {
    this.isDefault = isDefault;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getName() {
    return name;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setAnchorLevelUrl(String anchorLevelUrl) {
    this.anchorLevelUrl = anchorLevelUrl;
  }

  public long getEndDate() {
    return this.endDate;
  }

  public int getIsDefault() {
    return this.isDefault;
  }

  public String getNickName() {
    return this.nickName;
  }

  public String getAnchorLevelUrl() {
    return this.anchorLevelUrl;
  }

  public HashMap<String, String> getExtras() {
    return this.extras;
  }

  public static ArrayList<FollowUser> parseList(JSONArray array, HashMap<String, String> extras) {

    ArrayList<FollowUser> list = new ArrayList<>();
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        try {
          FollowUser info = new FollowUser();
          // optJSONObject gives null for an element that is not an object; the first read below
          // then throws and the catch skips only that element.
          JSONObject obj = array.optJSONObject(i);

          info.setUid(obj.optInt("uid"));
          // This key is spelled roomid in lowercase, unlike the camelCase keys around it.
          info.setRoomId(obj.optInt("roomid"));
          info.setName(obj.optString("name"));
          info.setEndDate(obj.optLong("endDate"));
          info.setIsDefault(obj.optInt("isDefault"));
          info.setNickName(obj.optString("nickName"));
          info.setAvatar(obj.optString("avatar"));
          info.setAnchorLevelUrl(obj.optString("anchorLevelUrl"));
          info.setLevel(obj.optInt("level"));
          // Every item gets the same map reference, so a change made through one item's extras
          // shows on all of them and on the caller's map.
          info.setExtras(extras);

          list.add(info);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return list;
  }
}
