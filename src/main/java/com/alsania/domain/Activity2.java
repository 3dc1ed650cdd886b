/*
 * Holds one activity entry and builds it from server JSON by two routes: fromJson reads an already
 * parsed object, including the room id lists, while parse takes raw text and reads a different key
 * set that includes app URL and status. Both routes fill the fields through the setters, and the
 * getters return the stored values as they are, including the room list objects themselves.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity2 implements Serializable{

    private String image;
    private String title;
    private String appUrl;
    /**
     * Read by getActivityStatus; only parse fills it, from activity_status, so objects built by
     * fromJson keep 0.
     */
    private int activityStatus;//status
    private String refHtml;
    private int displayOrder;
    private long startDate;//startDate
    private long endDate;//endDate
    private int id;
    private int hasBanner;
    private String refBannerHtml;

    private ArrayList<Integer> excludedRooms;//排除的房间
    private ArrayList<Integer> includedRooms;//参加活动的房间（包含）

    /**
     * Missing keys fall back to the org.json defaults, 0 for numbers and an empty string for text,
     * so both room lists are always set, possibly empty. Dates come from the keys startDate and
     * endDate here, not the activity_ prefixed keys that parse reads, and appUrl is left null.
     */
    public static Activity2 fromJson(JSONObject json) {
        Activity2 activity = new Activity2();
        activity.setId(json.optInt("id"));
        activity.setImage(json.optString("image"));
        activity.setTitle(json.optString("title"));
        activity.setStartDate(json.optLong("startDate"));
        activity.setEndDate(json.optLong("endDate"));
        activity.setRefHtml(json.optString("ref_html"));
        activity.setDisplayOrder(json.optInt("display_order"));
        activity.setHasBanner(json.optInt("has_banner"));
        activity.setRefBannerHtml((json.optString("ref_banner_html")));

        ArrayList<Integer> tempExcluded = new ArrayList<Integer>();
        ArrayList<Integer> tempIncluded = new ArrayList<Integer>();

        // The rooms value is a comma separated string of integers: "12,15" splits into "12" and
        // "15" and adds 12 then 15. An empty or missing value skips the loop. A piece that is not
        // a plain integer, such as " 15" with a space, makes Integer.parseInt throw
        // NumberFormatException, which this method does not catch.
        String exString = json.optString("excludedRooms");
        if (!TextUtils.isEmpty(exString)) {
            String[] rooms = exString.split(",");
            for (int i = 0; i < rooms.length; i++) {
                int roomId = Integer.parseInt(rooms[i]);
                tempExcluded.add(roomId);
            }
        }

        // Reuses the string variable; the included ids go into their own list under the same
        // splitting rules.
        exString = json.optString("includedRooms");
        if (!TextUtils.isEmpty(exString)) {
            String[] rooms = exString.split(",");
            for (int i = 0; i < rooms.length; i++) {
                int roomId = Integer.parseInt(rooms[i]);
                tempIncluded.add(roomId);
            }
        }

        activity.setExcludedRooms(tempExcluded);
        activity.setIncludedRooms(tempIncluded);
        return activity;
    }

    /**
     * Returns null only for null input. Malformed JSON is caught after the object is created, so
     * the caller gets an Activity2 with default values instead of null, and the room lists stay
     * null because this route never sets them.
     */
    public static Activity2 parse(String content) {
        Activity2 activity = null;
        if (content != null) {
            activity = new Activity2();
            try {
                JSONObject json = new JSONObject(content);
                activity.setId(json.optInt("id"));
                activity.setImage(json.optString("image"));
                activity.setRefHtml(json.optString("ref_html"));
                activity.setDisplayOrder(json.optInt("display_order"));
                activity.setTitle(json.optString("title"));
                activity.setStartDate(json.optLong("activity_start_date"));
                activity.setEndDate(json.optLong("activity_end_date"));
                activity.setActivityStatus(json.optInt("activity_status"));
                activity.setAppUrl(json.optString("app_url"));
                activity.setHasBanner(json.optInt("has_banner"));
                activity.setRefBannerHtml(json.optString("ref_banner_html"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activity;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setActivityStatus(int status) {
        this.activityStatus = status;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setExcludedRooms(ArrayList<Integer> excludedRooms) {
        this.excludedRooms = excludedRooms;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setIncludedRooms(ArrayList<Integer> includedRooms) {
        this.includedRooms = includedRooms;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setHasBanner(int hasBanner){
        this.hasBanner = hasBanner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setRefHtml(String refHtml){
        this.refHtml = refHtml;
    }
    public String getImage() {
        return image;
    }

    public void setRefBannerHtml(String refBannerHtml){
        this.refBannerHtml = refBannerHtml;
    }


    public String getTitle() {
        return title;
    }

    public String getRefHtml(){
        return refHtml;
    }

    public int getDisplayOrder(){
        return displayOrder;
    }

    public int getHasBanner(){
        return hasBanner;
    }

    public String getRefBannerHtml(){
        return refBannerHtml;
    }

    public ArrayList<Integer> getExcludedRooms() {
        return excludedRooms;
    }

    public ArrayList<Integer> getIncludedRooms() {
        return includedRooms;
    }

}
