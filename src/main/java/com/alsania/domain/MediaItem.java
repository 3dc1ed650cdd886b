/*
 * Plain holder for a media entry's URL, name, type and icon. Each accessor reads or writes its
 * field directly, so type carries whatever int the caller stores.
 */
package com.alsania.domain;

public class MediaItem {
    private String url;
    private String name;
    private int type;
    private String icon;

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

}
