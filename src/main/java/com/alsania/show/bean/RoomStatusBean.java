/*
 * Serializable room status snapshot: live status, name, viewer and fan counts, avatar and url,
 * level, rank, score, duration, count and total. Each value is stored as given by its setter, with
 * no checks.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class RoomStatusBean implements Serializable {
    private int liveStatus;
    private String name;
    private int viewers;
    private String avatar;
    private int fans;
    private String url;
    private int level;
    private int rank;
    private int score;
    /**
     * duration is an int, and no time unit is fixed here.
     */
    private int duration;
    /**
     * count and total are separate ints, and nothing here checks that count stays within total.
     */
    private int count;
    private int total;

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setViewers(int viewers) {
        this.viewers = viewers;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
