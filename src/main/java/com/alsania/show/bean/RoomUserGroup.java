/*
 * Collects the avatars, icons and room ids of a group of users from a JSON array into three
 * parallel lists. parse picks the JSON key set from the item type and a guard H5 switch in
 * ResourceConfig, so one parser handles each type listed in types.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import com.alsania.config.ResourceConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomUserGroup {
    private ArrayList<String> avatars;
    private ArrayList<String> icons;
    private ArrayList<Integer> roomIds;
    private PersonalItems.ItemType type;

    public static RoomUserGroup parse(PersonalItems.ItemType type, JSONArray array) {
        // Returns null for a null or empty array. Otherwise each of the three lists gets one entry
        // per element, in array order, so index i of each list refers to the same element.
        RoomUserGroup group = null;
        if (array != null && array.length() > 0) {
            group = new RoomUserGroup();
            ArrayList<String> avatars = new ArrayList<String>();
            ArrayList<String> icons = new ArrayList<String>();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            JSONObject object;
            for (int i = 0, j = array.length(); i < j; i++) {
                // A non-object element gives null here, and the next read throws
                // NullPointerException out of parse.
                object = array.optJSONObject(i);
                // GUARD with the H5 switch off reads "t_avatar", "pic_url" and "roomid". Every
                // other case reads "avatar" and "icon", with the room id under "roomId" for GUARD
                // and "roomid" otherwise. The switch is checked once per element.
                if (type == PersonalItems.ItemType.GUARD && !ResourceConfig.isGuardH5Enabled()) {
                    avatars.add(object.optString("t_avatar"));
                    icons.add(object.optString("pic_url"));
                    ids.add(object.optInt("roomid"));
                } else {
                    avatars.add(object.optString("avatar"));
                    icons.add(object.optString("icon"));
                    ids.add(object.optInt(
                            type == PersonalItems.ItemType.GUARD ? "roomId" : "roomid"));
                }
            }
            group.setAvatars(avatars);
            group.setIcons(icons);
            group.setRoomIds(ids);
            group.setType(type);
        }
        return group;
    }

    public ArrayList<String> getIcons() {
        return icons;
    }

    public void setType(PersonalItems.ItemType type) {
        this.type = type;
    }

    public void setIcons(ArrayList<String> icons) {
        this.icons = icons;
    }

    public ArrayList<Integer> getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(ArrayList<Integer> roomIds) {
        this.roomIds = roomIds;
    }

    public PersonalItems.ItemType getType() {
        return type;
    }

    public void setAvatars(ArrayList<String> avatars) {
        this.avatars = avatars;
    }

    public ArrayList<String> getAvatars() {
        return avatars;
    }

    /**
     * parse takes the type directly and does not read this array.
     */
    public static final PersonalItems.ItemType[] types = new PersonalItems.ItemType[]{
            PersonalItems.ItemType.GUARD,
            PersonalItems.ItemType.MANAGER,
            PersonalItems.ItemType.CONTRIBUTION
    };

}
