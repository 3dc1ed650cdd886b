package com.alsania.ui.photo2;

import java.util.ArrayList;

/**
 * Holds a post's title, subtitle, link, author, tag, image and tags as plain fields. Only title,
 * subtitle, link, author and image have setters in this class. getTags returns the stored list
 * itself, so changes a caller makes to it show in this object.
 */
public class PostInfo {
    private String title;
    private String subtitle;
    private String link;
    private String author;
    private String tag;
    private String image;
    private ArrayList<String> tags;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTag() {
        return tag;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getImage() {
        return image;
    }
}
