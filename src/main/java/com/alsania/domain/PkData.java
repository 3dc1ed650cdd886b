/*
 * Decodes a PK message. It reads the "dataJson" string from the given object, turns single quotes
 * into double quotes and parses the result as JSON. Scalar fields come from its nested "pkData"
 * object, plus showTime and crossPlatform from the outer level. Each entry in "items" becomes an
 * ActivityInfo whose generic fields carry one room's PK figures. PkResult.fromPkData later reads
 * getItems and getCurrentStatus to build a per-viewer summary, so the field mapping below is what
 * that class depends on.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkData {

    /**
     * Stays null when "items" is absent or parsing fails before setItems runs; PkResult checks for
     * null before using it.
     */
    private ArrayList<ActivityInfo> items;
    private String crossPlatform;
    private String pkAnim;
    private int time;
    private int coinAmount;
    private int pkId;
    private int status;                  //状态
    private int roomId;
    private String level;
    private String nickname;
    private String avatar;
    private int pkType;                 // pk类型
    private String pkTypeName;         // pk名称
    private int pkRestTime;                 // 惩罚剩余时间
    private int pkRestShowTime;             // 展示惩罚剩余时间
    private int showTime;                    // 展示时间
    private int affectedRoomId;; // 将受到惩罚的
    private int giftId;
    private int currentStatus;
    private int firstUid;;
    private String firstNickname;
    private String firstAvatar;

    /**
     * optString is called before the try, so a null object throws NullPointerException out of the
     * constructor. A missing "dataJson" gives "", which fails to parse, and the catch leaves every
     * field at its default.
     */
    public PkData(JSONObject object){
        String dataJson = object.optString("dataJson");
        // Every single quote is replaced, including one inside a value such as a nickname. If that
        // makes the text unparseable, the catch leaves every field at its default.
        dataJson = dataJson.replace("'","\"");
        try {
            JSONObject json = new JSONObject(dataJson);
            JSONObject pkData = json.optJSONObject("pkData");
            // When "pkData" is absent, all the scalar PK fields stay 0 or null, but crossPlatform
            // and items are still read.
            if (pkData != null){
                setPkId(pkData.optInt("pkId"));
                setRoomId(pkData.optInt("roomId"));
                setStatus(pkData.optInt("status"));
                setLevel(pkData.optString("level"));
                setNickname(pkData.optString("nickname"));
                setAvatar(pkData.optString("avatar"));
                setTime(pkData.optInt("time"));
                setPkType(pkData.optInt("pkType"));
                setPkTypeName(pkData.optString("pkTypeName"));
                setPkRestTime(pkData.optInt("pkRestTime"));
                setPkRestShowTime(pkData.optInt("pkRestShowTime"));
                // showTime is read from the outer json, not from pkData, unlike its neighbours.
                setShowTime(json.optInt("showTime"));
                setAffectedRoomId(pkData.optInt("affectedRoomId"));
                setPkAnim(pkData.optString("pkAnim"));
                setGiftId(pkData.optInt("giftId"));
                setFirstUid(pkData.optInt("firstUid"));
                setFirstNickname(pkData.optString("firstNickname"));
                setFirstAvatar(pkData.optString("firstAvatar"));
                setCurrentStatus(pkData.optInt("currentStatus"));
                setCoinAmount(pkData.optInt("coinAmount"));
            }
            String crossPlatform = json.optString("crossPlatform");
            // Set only when non-empty, so a missing value leaves the field null rather than "".
            if (!TextUtils.isEmpty(crossPlatform)){
                setCrossPlatform(crossPlatform);
            }
            JSONArray items = json.optJSONArray("items");
            if (items != null){
                ArrayList<ActivityInfo> data = new ArrayList<>();
                int length = items.length();
                for (int i = 0 ; i < length ; i ++){
                    // optJSONObject returns null for a non-object entry. item.optString then
                    // throws NullPointerException, which is caught, and because setItems runs
                    // after the loop, items stays null.
                    JSONObject item = items.optJSONObject(i);
                    // Generic ActivityInfo fields are reused as follows: title = nickname, content
                    // = avatar, timestamp = coinUpdateTime, summary = level, count = money, type =
                    // roomId, rank = pkGrade, score = pkPower, weight = winTimes. PkResult reads
                    // type to find the viewer's room and count as coins, so changing this mapping
                    // changes its results.
                    ActivityInfo activityInfo = new ActivityInfo();
                    activityInfo.setTitle(item.optString("nickname"));
                    activityInfo.setContent(item.optString("avatar"));
                    activityInfo.setStatus(item.optInt("status"));
                    activityInfo.setTimestamp(item.optLong("coinUpdateTime"));
                    activityInfo.setSummary(item.optString("level"));
                    activityInfo.setCount(item.optInt("money"));
                    activityInfo.setType(item.optInt("roomId"));
                    activityInfo.setRank(item.optInt("pkGrade"));
                    activityInfo.setScore(item.optInt("pkPower"));
                    activityInfo.setWeight(item.optInt("winTimes"));
                    data.add(activityInfo);
                }
                // The list is stored only after every entry is built, so a partial list is never
                // exposed.
                setItems(data);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public ArrayList<ActivityInfo> getItems() {
        return items;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setItems(ArrayList<ActivityInfo> items) {
        this.items = items;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getPkId() {
        return pkId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getPkRestTime() {
        return pkRestTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPkTypeName(String pkTypeName) {
        this.pkTypeName = pkTypeName;
    }

    public int getPkRestShowTime() {
        return pkRestShowTime;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setPkAnim(String pkAnim) {
        this.pkAnim = pkAnim;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setPkRestTime(int pkRestTime) {
        this.pkRestTime = pkRestTime;
    }

    public void setFirstNickname(String firstNickname) {
        this.firstNickname = firstNickname;
    }

    public int getAffectedRoomId() {
        return affectedRoomId;
    }

    public void setPkType(int pkType) {
        this.pkType = pkType;
    }

    public void setFirstAvatar(String firstAvatar) {
        this.firstAvatar = firstAvatar;
    }

    public String getPkAnim() {
        return pkAnim;
    }

    public void setPkRestShowTime(int pkRestShowTime) {
        this.pkRestShowTime = pkRestShowTime;
    }

    public void setCrossPlatform(String crossPlatform) {
        this.crossPlatform = crossPlatform;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getFirstUid() {
        return firstUid;
    }

    public void setAffectedRoomId(int affectedRoomId) {
        this.affectedRoomId = affectedRoomId;
    }

    public String getFirstNickname() {
        return firstNickname;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public String getFirstAvatar() {
        return firstAvatar;
    }

    public void setFirstUid(int firstUid) {
        this.firstUid = firstUid;
    }

    public String getCrossPlatform() {
        return crossPlatform;
    }

    public void setCoinAmount(int coinAmount) {
        this.coinAmount = coinAmount;
    }

    public int getTime() {
        return time;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getCoinAmount() {
        return coinAmount;
    }
}
