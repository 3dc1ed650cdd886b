package com.alsania.ui.photo2;

/**
 * Holds one media entry's name, url, local path, caption, date and index as plain fields with
 * getters and setters; nothing is checked or derived, so unset strings read as null and date and
 * index read as 0.
 */
public class MediaItem {
    private String name;
    private String url;
    private String path;
    private String caption;
    private long   date;
    private int    index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
