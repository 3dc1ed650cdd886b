/*
 * Carries a Type and an optional url, both fixed at construction with no setters. The one-argument
 * constructor leaves url null, so only events built with the two-argument constructor carry an
 * argument.
 */
package com.alsania.h5notice;

/**
 * A deep link from an H5 notice asks the room to open something: the gift panel (on a tab) or a
 * game. url carries the link's argument (the tab id, the game).
 */
public class NewsClickEvent {

    public enum Type {
        PULL_UP_GIFT, PULL_UP_GAME, PULL_UP_GIFT_BY_TAB_ID
    }

    private Type type;
    private String url;

    public NewsClickEvent(Type type) {
        this.type = type;
    }

    public NewsClickEvent(Type type, String url) {
        this.type = type;
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
