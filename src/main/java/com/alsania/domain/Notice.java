/*
 * Holds a notice's image, title, note and date, built by parse from a JSON string and read back
 * through getters.
 */
package com.alsania.domain;

import java.util.Date;

import org.json.JSONObject;

public class Notice {
    private String image;
    private String title;
    private String note;
    private Date date;

    /**
     * Returns null only for null input; unparsable JSON is caught and returns a Notice whose
     * fields are all null.
     */
    public static Notice parse(String info) {
        Notice notice = null;
        if (info != null) {
            notice = new Notice();
            try {
                JSONObject json = new JSONObject(info);
                notice.setImage(json.optString("image"));
                notice.setTitle(json.optString("title"));
                notice.setNote(json.optString("note"));
                // dateline is in seconds and Date expects milliseconds, so 1500 becomes 1500000
                // ms; a missing key gives 0, which sets the date to the epoch rather than leaving
                // it null.
                long time = json.optLong("dateline");
                notice.setDate(new Date(time * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return notice;
    }

    public String getImage() {
        return image;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNote() {
        return note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
