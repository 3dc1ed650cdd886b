/*
 * Public-field record of one gift, with a parser that builds gifts from the "gifts" array of a
 * JSON object. The parser reads snake_case keys with opt getters, so a missing value becomes 0 or
 * an empty string. A missing or empty array gives an empty list, not null.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftItem {
  public int giftId;
  public String name;
  public String picUrl;
  public int totalWealth;
  public int price;
  public int num;
  public int addValue;
  public int giftDiamond;

  /**
   * root must not be null. The array is read in order and each element becomes one item.
   */
  public static ArrayList<GiftItem> parseGifts(JSONObject root) {
    ArrayList<GiftItem> giftItems = new ArrayList<>();
    JSONArray array = root.optJSONArray("gifts");
    if (array != null && array.length() > 0) {
      for (int i = 0; i < array.length(); i++) {
        GiftItem item = new GiftItem();
        JSONObject object = array.optJSONObject(i);
        item.addValue = object.optInt("add_value");
        item.giftDiamond = object.optInt("gift_diamond");
        item.giftId = object.optInt("giftid");
        item.name = object.optString("name");
        item.num = object.optInt("num");
        item.price = object.optInt("price");
        item.picUrl = object.optString("pic_url");
        item.totalWealth = object.optInt("total_wealth");
        giftItems.add(item);
      }
    }
    return giftItems;
  }
}
