/*
 * Builds one badge entry from a JSON array: fromArray picks a URL key and an item type by the same
 * index and reads the URL from the array's first object. enabled is left false until setEnabled is
 * called.
 */
package com.alsania.show.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeInfo {

    /**
     * Indexed in step with types: index 1 reads "medal_url" and pairs it with MEDAL.
     */
    private static final String[] urlKeys = new String[]{
            "vip_url",
            "medal_url",
            "pic_url"
    };

    public static final PersonalItems.ItemType[] types = new PersonalItems.ItemType[]{
            PersonalItems.ItemType.VIP,
            PersonalItems.ItemType.MEDAL,
            PersonalItems.ItemType.VEHICLE,
            PersonalItems.ItemType.TRUE_LOVE_GROUP,
            PersonalItems.ItemType.CLOTH,
            PersonalItems.ItemType.PRETTY_NUMBER
    };

    private String url;
    private PersonalItems.ItemType type;
    private boolean enabled;

    public static BadgeInfo fromArray(int index, JSONArray array) {
        BadgeInfo info = new BadgeInfo();
        // Only element 0 is read. With a null or empty array, or a non-object first element, url
        // stays null and only the type is set, so index 3 to 5 works only then, as urlKeys has
        // three entries.
        if (array != null && array.length() > 0) {
            JSONObject source = array.optJSONObject(0);
            if (source != null) {
                info.setUrl(source.optString(urlKeys[index]));
            }
        }
        info.setType(types[index]);
        return info;
    }

    public String getUrl() {
        return url;
    }

    public void setType(PersonalItems.ItemType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PersonalItems.ItemType getType() {

        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
