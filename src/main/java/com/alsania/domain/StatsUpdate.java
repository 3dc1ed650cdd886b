package com.alsania.domain;

import java.io.Serializable;

/**
 * Serializable holder that is write-only: it has setters but no getters.
 */
public class StatsUpdate implements Serializable {
    private int category;
    private long timestamp;
    private String message;
    private String title;
    private int count;
    private int total;
    private int level;
    private int position;

    public StatsUpdate() {
        super();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
