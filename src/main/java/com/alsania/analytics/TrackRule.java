/*
 * One server-sent filter keyed by category, page and action; Tracker.shouldTrack lets the first
 * matching rule's enabled flag decide whether an event is recorded.
 */
package com.alsania.analytics;

public class TrackRule {
    /**
     * id and priority are stored but shouldTrack reads neither; it goes by list order.
     */
    private int id;
    private String category;
    private String page;
    private String action;
    private int priority;
    private boolean enabled;

    public String getCategory() {
        return category;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPage() {
        return page;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
