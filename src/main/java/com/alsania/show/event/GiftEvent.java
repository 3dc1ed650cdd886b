/*
 * Event that pairs a gift event type with a GiftData payload, which holds either a BaseUser or a
 * count depending on the constructor used.
 */
package com.alsania.show.event;

import com.alsania.show.bean.BaseUser;

public class GiftEvent {

  private GiftEventType type;
  private GiftData data;

  public GiftEvent(GiftEventType type, GiftData data) {
    this.type = type;
    this.data = data;
  }

  public GiftEventType getType() {
    return type;
  }

  public GiftData getData() {
    return this.data;
  }

  public enum GiftEventType {
    SHOW_DIALOG,
    GIFT_SELECTED,
    PACK_GIFT_SELECTED,
    CHAT_ACTIVITY_GIFT_SELECTED,
    INIT_GIFT_DATA,
    CHUN_HUANG_BAO_JI,
    HIDE_DIALOG,
    GIFT_CLICK,
  }

  /**
   * Each constructor sets one field only: the BaseUser form leaves count at 0, and the count form
   * leaves gift null.
   */
  public static class GiftData {
    private BaseUser gift;

    private int count;

    public GiftData(BaseUser gift) {
      this.gift = gift;
    }

    public GiftData(int count) {
      this.count = count;
    }

    public BaseUser getGift() {
      return this.gift;
    }

    public int getCount() {
      return this.count;
    }
  }
}
