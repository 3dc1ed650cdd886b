/*
 * Holds one admin prop record (name, icon, price, duration, deadline, renew price, status) read
 * from an already-parsed JSONObject. fromJson is an instance method, but it builds and returns a
 * fresh AdminProp rather than filling the receiver. Callers need some instance to call it on, and
 * must keep the returned object.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class AdminProp {
    private int uid;
    private int adminPropId;
    private String name;
    private String icon;
    private int price;
    private int duration;
    private String screenUrl;
    private int deadline;// 到期时间
    private int renewPrice;
    private int status;

    public int getAdminPropId() {
        return adminPropId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAdminPropId(int adminPropId) {
        this.adminPropId = adminPropId;
    }

    public String getIcon() {
        return icon;
    }

    public void setScreenUrl(String screenUrl) {
        this.screenUrl = screenUrl;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setRenewPrice(int renewPrice) {
        this.renewPrice = renewPrice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Every key uses optInt or optString, so absent keys give 0 or "" without throwing. Nothing is
     * caught here, and a null object throws NullPointerException on the first call. Keys are
     * camelCase, e.g. "adminPropId", and must match the JSON exactly because lookups are
     * case-sensitive.
     */
    public AdminProp fromJson(JSONObject object) {
        AdminProp prop = new AdminProp();
        prop.setUid(object.optInt("uid"));
        prop.setAdminPropId(object.optInt("adminPropId"));
        prop.setName(object.optString("name"));
        prop.setIcon(object.optString("icon"));
        prop.setPrice(object.optInt("price"));
        prop.setDuration(object.optInt("duration"));
        prop.setScreenUrl(object.optString("screenUrl"));
        prop.setDeadline(object.optInt("deadline"));
        prop.setRenewPrice(object.optInt("renewPrice"));
        prop.setStatus(object.optInt("status"));
        return prop;
    }
}
