/*
 * Holds the texts of one list entry: plain title and description strings, separate CharSequence
 * versions of both, a hint and a position index. No setter fills one form from the other, so a
 * caller reading titleText or descriptionText gets null unless those were set themselves.
 */
package com.alsania.show.bean;

public class ItemText {

    private String title;
    private String description;
    private CharSequence titleText;
    private CharSequence descriptionText;
    private String hint;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescriptionText(CharSequence descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public CharSequence getDescriptionText() {
        return descriptionText;
    }

    public String getHint() {
        return hint;
    }

    public int getIndex() {
        return index;
    }
}
