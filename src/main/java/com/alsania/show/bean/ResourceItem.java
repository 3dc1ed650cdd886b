/*
 * Parses the "res" array of a JSON result into a list of resource entries, each holding id, type,
 * subtype, gender, content and key as public fields.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceItem {
    public int id;
    public int type;
    public int subtype;
    public int gender;
    public String content;
    public int key;

    /**
     * result must be non-null, and a missing or empty "res" array gives an empty list. There is no
     * catch around each element, so a non-object element leaves object null and the next call
     * throws, which ends the whole parse.
     */
    public static ArrayList<ResourceItem> parseList(JSONObject result) {
        ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
        JSONArray data = result.optJSONArray("res");
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); ++i) {
                ResourceItem item = new ResourceItem();
                JSONObject object = data.optJSONObject(i);
                item.content = object.optString("content");
                item.gender = object.optInt("gender");
                item.id = object.optInt("id");
                item.type = object.optInt("type");
                item.subtype = object.optInt("subtype");
                // key is read as an int, and an absent key gives 0.
                item.key = object.optInt("key");
                list.add(item);
            }
        }
        return list;
    }
}
