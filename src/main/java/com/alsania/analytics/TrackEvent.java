/*
 * Holds one analytics event: who sent it, category, page, action, type, timestamp and a free-form
 * parameter map. Tracker.eventToJson reads each getter to build the event's JSON line.
 */
package com.alsania.analytics;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {
    /**
     * track overwrites userId, deviceId and sessionId with the tracker's own values before the
     * event is queued.
     */
    private Long userId;
    private String deviceId;
    private String sessionId;
    private String category;
    private String page;
    private String action;
    private EventType type;
    /**
     * Set by TrackEventBuilder.create from System.currentTimeMillis, so it is in milliseconds.
     */
    private Long timestamp;
    private String ip;
    private String openfireUrl;
    private String network;
    /**
     * Created with each event and never reassigned; getParams returns this live map, so
     * TrackEventBuilder.withParam writes straight into it.
     */
    private Map<String, Object> params = new HashMap<>();

    public String getIp() {
        return ip;
    }


    public void setType(EventType type) {
        this.type = type;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOpenfireUrl() {
        return openfireUrl;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNetwork() {
        return network;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public Long getUserId() {
        return userId;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCategory() {
        return category;
    }


    public String getPage() {
        return page;
    }

    public String getAction() {
        return action;
    }

    public EventType getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
