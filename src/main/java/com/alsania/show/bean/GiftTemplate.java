/*
 * Public-field record of a gift template, with two ways to fill it: parseGiftTemplates reads the
 * "gifttpls" array of a JSON object, and appendFromMaps turns a list of maps into JSON text and
 * then reads that text. The two paths use different keys for the same fields: gifttpl_id and icon
 * on the first path, tplId and url on the second.
 */
package com.alsania.show.bean;

import com.galvavik.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftTemplate {
  public int count;
  public int id;
  public String icon;
  public String note;

  public static ArrayList<GiftTemplate> parseGiftTemplates(JSONObject root) {
    ArrayList<GiftTemplate> giftTemplates = new ArrayList<>();
    JSONArray array = root.optJSONArray("gifttpls");
    if (array != null && array.length() > 0) {
      for (int i = 0; i < array.length(); i++) {
        GiftTemplate item = new GiftTemplate();
        JSONObject object = array.optJSONObject(i);
        item.count = object.optInt("count");
        item.id = object.optInt("gifttpl_id");
        item.note = object.optString("note");
        item.icon = object.optString("icon");
        giftTemplates.add(item);
      }
    }
    return giftTemplates;
  }

  /**
   * 将 map 列表解析为礼物模板并追加到 target。
   */
  public static void appendFromMaps(
      ArrayList<GiftTemplate> target, List<Map<String, Object>> maps) {
    // 先将 map 列表序列化为 JSON 数组字符串再解析
    String arrStr = JsonUtil.toJson(maps);
    try {
      // If arrStr does not parse as a JSON array, the catch logs the exception and target is left
      // unchanged.
      JSONArray array = new JSONArray(arrStr);
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.optJSONObject(i);
        GiftTemplate item = new GiftTemplate();
        item.count = object.optInt("count");
        item.id = object.optInt("tplId");
        item.note = object.optString("note");
        item.icon = object.optString("url");
        // Items are added after any already in target; nothing is cleared and duplicates are kept.
        target.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
