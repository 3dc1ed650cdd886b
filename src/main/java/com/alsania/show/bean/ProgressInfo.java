/*
 * Builds a simple value-and-color entry from a JSON object, choosing the value key and the item
 * type by the same index.
 */
package com.alsania.show.bean;

import org.json.JSONObject;

public class ProgressInfo {
    private PersonalItems.ItemType type;
    private String value;
    private String color;
    public static final String[] keys = new String[]{"total", "pass_step"};
    public static final PersonalItems.ItemType[] types = new PersonalItems.ItemType[]{
            PersonalItems.ItemType.LIVE_SPAN,
            PersonalItems.ItemType.VERIFY,
            PersonalItems.ItemType.TRUE_LOVE_GROUP_MEMBER
    };

    /**
     * Returns null for a null info. keys has two entries, so with an object the index must be 0
     * ("total", LIVE_SPAN) or 1 ("pass_step", VERIFY); the color always comes from "pass_color".
     */
    public static ProgressInfo parse(int index, JSONObject info) {
        ProgressInfo progressInfo = null;
        if (info != null) {
            progressInfo = new ProgressInfo();
            progressInfo.setValue(info.optString(keys[index]));
            progressInfo.setColor(info.optString("pass_color"));
            progressInfo.setType(types[index]);
        }
        return progressInfo;
    }

    public PersonalItems.ItemType getType() {
        return type;
    }

    public void setType(PersonalItems.ItemType type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
