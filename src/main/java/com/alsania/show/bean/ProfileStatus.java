/*
 * Serializable profile status: an enabled flag, level, rank, fan and follow counts, and a title
 * with a subtitle, set through plain setters.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class ProfileStatus implements Serializable {
    /**
     * enabled is false until setEnabled is called, because false is a boolean field's default.
     */
    private boolean enabled;
    private int level;
    /**
     * rank is 0 until set, and it is returned as stored.
     */
    private int rank;
    private int fansCount; // 主播粉丝个数
    private int followCount; // 主播关注个数
    private String title;
    private String subtitle;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getRank() {
        return rank;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
