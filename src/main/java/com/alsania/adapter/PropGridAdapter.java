/*
 * Lays out GoodsInfo gifts four to a row in an adapter-backed list. getCount turns the gift count
 * into a row count. getView maps each row back to gift indexes, fills or hides each of the four
 * slots, and picks a top, middle or bottom background by row position. The adapter depends on a
 * GiftActivity, whose window gives the slot width and whose onPropItemClick receives every slot
 * click with the gift's index in the full list. Row views are recycled through a GiftViewHolder
 * kept in the tag, so every bind must reset each slot's visibility, texts and listener.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.GoodsInfo;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.GiftActivity;

import java.util.List;

/**
 * Shows gifts four per row; a row's position p holds gifts 4p to 4p+3, and slots past the end of
 * the list are hidden.
 */
public class PropGridAdapter extends BaseAdapter {

  private Context context;
  private List<GoodsInfo> gifts;
  /**
   * Shared instance used for both gift pictures and VIP badges.
   */
  ImageLoader imageLoader;
  /**
   * The same object as context, cast once in the constructor; every slot click goes to it.
   */
  GiftActivity activity;
  /**
   * Slot width in pixels, fixed at construction, so a later change of display width is not picked
   * up by this adapter.
   */
  int itemWidth;
  /**
   * Supplies the badge image source through getChatReplay with the gift's VIP level.
   */
  FoxMessageDao imageProvider;

  /**
   * The context must be a GiftActivity, because the cast fails otherwise and clicks are passed to
   * that activity.
   */
  public PropGridAdapter(Context context, final List<GoodsInfo> gifts) {
    this.gifts = gifts;
    this.context = context;
    this.imageLoader = ImageLoader.getInstance(context);
    activity = (GiftActivity) context;
    WindowManager wm = activity.getWindowManager();
    Display disp = wm.getDefaultDisplay();
    // Each of the four slots gets a quarter of the display width, e.g. 1080 px gives 270 px per
    // slot.
    itemWidth = disp.getWidth() / 4;
    imageProvider = FoxMessageDao.getInstance();
  }

  /**
   * Replaces the list and refreshes the grid, so callers need not notify the adapter themselves.
   */
  public void updateGifts(List<GoodsInfo> gifts) {
    this.gifts = gifts;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null or empty list gives no rows.
    if (gifts != null && gifts.size() > 0) {
      // An exact multiple of four gives size / 4 rows, e.g. 8 gifts give 2 rows.
      if (gifts.size() % 4 == 0) {
        return gifts.size() / 4;
      } else {
        // Otherwise two rows are added, e.g. 6 gifts give 1 + 2 = 3 rows. Row 1 holds gifts 4 and
        // 5, and row 2 has all four slots hidden.
        return gifts.size() / 4 + 2;
      }
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    // Returns the row position itself, not a gift; gifts reach the activity only through
    // GiftClickListener.
    return position;
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so ids cannot tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Child views are looked up once per inflated row and kept in the tag, so recycled rows skip
    // findViewById.
    GiftViewHolder holder = null;
    // A null convertView means no recycled row is on offer, so a fresh row is inflated and its
    // holder built.
    if (convertView == null) {
      holder = new GiftViewHolder();
      convertView = View.inflate(context, R.layout.gift_list_item1, null);
      holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.gift_list_item);
      holder.slot1Layout = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout1);
      holder.slot1Image = (ImageView) convertView.findViewById(R.id.iv_gift_image1);
      holder.slot1Vip = (ImageView) convertView.findViewById(R.id.iv_vip_image1);
      holder.slot1Price = (TextView) convertView.findViewById(R.id.tv_gift_nane_money1);
      holder.slot1Charm = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue1);
      holder.slot1Money = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue1);
      holder.slot2Layout = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout2);
      holder.slot2Image = (ImageView) convertView.findViewById(R.id.iv_gift_image2);
      holder.slot2Vip = (ImageView) convertView.findViewById(R.id.iv_vip_image2);
      holder.slot2Price = (TextView) convertView.findViewById(R.id.tv_gift_nane_money2);
      holder.slot2Charm = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue2);
      holder.slot2Money = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue2);
      holder.slot3Layout = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout3);
      holder.slot3Image = (ImageView) convertView.findViewById(R.id.iv_gift_image3);
      holder.slot3Vip = (ImageView) convertView.findViewById(R.id.iv_vip_image3);
      holder.slot3Price = (TextView) convertView.findViewById(R.id.tv_gift_nane_money3);
      holder.slot3Charm = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue3);
      holder.slot3Money = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue3);
      holder.slot4Layout = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout4);
      holder.slot4Image = (ImageView) convertView.findViewById(R.id.iv_gift_image4);
      holder.slot4Vip = (ImageView) convertView.findViewById(R.id.iv_vip_image4);
      holder.slot4Price = (TextView) convertView.findViewById(R.id.tv_gift_nane_money4);
      holder.slot4Charm = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue4);
      holder.slot4Money = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue4);

      // The width is set only when the row is inflated; recycled rows keep the width already set.
      holder.slot1Layout.getLayoutParams().width = itemWidth;
      holder.slot2Layout.getLayoutParams().width = itemWidth;
      holder.slot3Layout.getLayoutParams().width = itemWidth;
      holder.slot4Layout.getLayoutParams().width = itemWidth;
      convertView.setTag(holder);
    } else {
      // The holder set at inflation is read back, so this row's views are not looked up again.
      holder = (GiftViewHolder) convertView.getTag();
    }

    // The first row gets the top background, and row size / 4 + 1 gets the bottom one. With 6
    // gifts that is row 2, and every other row gets the middle background.
    if (position == 0) {
      holder.itemContainer.setBackgroundResource(R.drawable.store_vip_top);
    } else if (position == (gifts.size() / 4 + 1)) {
      holder.itemContainer.setBackgroundResource(R.drawable.store_vip_bottom);
    } else {
      holder.itemContainer.setBackgroundResource(R.drawable.store_vip_middle);
    }

    // Index of this row's first gift; the next three slots use gifId + 1 to gifId + 3.
    int gifId = position * 4;
    // Each slot is filled only when its gift index is inside the list. For example, with 5 gifts,
    // row 1 starts at 4 and fills only slot 1.
    if (gifId < gifts.size()) {
      GoodsInfo goods = gifts.get(gifId);
      // VIP level 0 hides the badge. Every branch sets visibility, so a recycled row cannot keep
      // an earlier badge.
      if (goods.getVipLevel() != 0) {
        imageLoader.displayImage(
            imageProvider.getChatReplay(goods.getVipLevel(), 0), holder.slot1Vip);
        holder.slot1Vip.setVisibility(View.VISIBLE);
      } else {
        holder.slot1Vip.setVisibility(View.GONE);
      }
      // The gift picture is reloaded on every bind, replacing whatever a recycled row showed.
      imageLoader.displayImage(goods.getImage(), holder.slot1Image);
      // Name and price share one TextView, joined by a single space.
      holder.slot1Price.setText(goods.getName() + " " + goods.getMoney());
      // The charm view shows the service_time_add text followed directly by the valid value and
      // the unit, with no separators.
      holder.slot1Charm.setText(
          context.getString(R.string.service_time_add)
              + goods.getValid()
              + goods.getUnit());
      // The money field is always hidden here, because the price is already joined to the name
      // above.
      holder.slot1Money.setVisibility(View.GONE);
      // The slot is made visible again here because an earlier bind of this recycled row may have
      // hidden it.
      holder.slot1Layout.setVisibility(View.VISIBLE);
      // A new listener is bound on every bind, so a recycled slot reports its current gift and
      // index.
      holder.slot1Layout.setOnClickListener(new GiftClickListener(gifId, goods));
    } else {
      // Hidden slots keep their old listener, but a GONE view cannot be clicked.
      holder.slot1Layout.setVisibility(View.GONE);
    }

    // Slots 2 to 4 repeat slot 1's binding with offsets 1 to 3; a change to one slot's binding has
    // to be copied to the other three.
    if ((gifId + 1) < gifts.size()) {
      GoodsInfo goods = gifts.get(gifId + 1);
      if (goods.getVipLevel() != 0) {
        imageLoader.displayImage(
            imageProvider.getChatReplay(goods.getVipLevel(), 0), holder.slot2Vip);
        holder.slot2Vip.setVisibility(View.VISIBLE);
      } else {
        holder.slot2Vip.setVisibility(View.GONE);
      }
      imageLoader.displayImage(goods.getImage(), holder.slot2Image);
      holder.slot2Price.setText(goods.getName() + " " + goods.getMoney());
      holder.slot2Charm.setText(
          context.getString(R.string.service_time_add)
              + goods.getValid()
              + goods.getUnit());
      holder.slot2Money.setVisibility(View.GONE);
      holder.slot2Layout.setVisibility(View.VISIBLE);
      holder.slot2Layout.setOnClickListener(new GiftClickListener(gifId + 1, goods));
    } else {
      holder.slot2Layout.setVisibility(View.GONE);
    }

    if ((gifId + 2) < gifts.size()) {
      GoodsInfo goods = gifts.get(gifId + 2);
      if (goods.getVipLevel() != 0) {
        imageLoader.displayImage(
            imageProvider.getChatReplay(goods.getVipLevel(), 0), holder.slot3Vip);
        holder.slot3Vip.setVisibility(View.VISIBLE);
      } else {
        holder.slot3Vip.setVisibility(View.GONE);
      }
      imageLoader.displayImage(goods.getImage(), holder.slot3Image);
      holder.slot3Price.setText(goods.getName() + " " + goods.getMoney());
      holder.slot3Charm.setText(
          context.getString(R.string.service_time_add)
              + goods.getValid()
              + goods.getUnit());
      holder.slot3Money.setVisibility(View.GONE);
      holder.slot3Layout.setVisibility(View.VISIBLE);
      holder.slot3Layout.setOnClickListener(new GiftClickListener(gifId + 2, goods));
    } else {
      holder.slot3Layout.setVisibility(View.GONE);
    }

    if ((gifId + 3) < gifts.size()) {
      GoodsInfo goods = gifts.get(gifId + 3);
      if (goods.getVipLevel() != 0) {
        imageLoader.displayImage(
            imageProvider.getChatReplay(goods.getVipLevel(), 0), holder.slot4Vip);
        holder.slot4Vip.setVisibility(View.VISIBLE);
      } else {
        holder.slot4Vip.setVisibility(View.GONE);
      }
      imageLoader.displayImage(goods.getImage(), holder.slot4Image);
      holder.slot4Price.setText(goods.getName() + " " + goods.getMoney());
      holder.slot4Charm.setText(
          context.getString(R.string.service_time_add)
              + goods.getValid()
              + goods.getUnit());
      holder.slot4Money.setVisibility(View.GONE);
      holder.slot4Layout.setVisibility(View.VISIBLE);
      holder.slot4Layout.setOnClickListener(new GiftClickListener(gifId + 3, goods));
    } else {
      holder.slot4Layout.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * Child views of one row in four identical groups; group N shows the gift at gifId + N - 1.
   */
  private class GiftViewHolder {

    /**
     * The row's outer container, whose background marks the top, middle or bottom of the grid.
     */
    LinearLayout itemContainer;

    RelativeLayout slot1Layout;
    ImageView      slot1Image;
    ImageView      slot1Vip;
    TextView       slot1Price;
    TextView       slot1Charm;
    TextView       slot1Money;

    RelativeLayout slot2Layout;
    ImageView      slot2Image;
    ImageView      slot2Vip;
    TextView       slot2Price;
    TextView       slot2Charm;
    TextView       slot2Money;

    RelativeLayout slot3Layout;
    ImageView      slot3Image;
    ImageView      slot3Vip;
    TextView       slot3Price;
    TextView       slot3Charm;
    TextView       slot3Money;

    RelativeLayout slot4Layout;
    ImageView      slot4Image;
    ImageView      slot4Vip;
    TextView       slot4Price;
    TextView       slot4Charm;
    TextView       slot4Money;
  }

  /**
   * Passes the gift and its index in the full list, not the row position, to the activity.
   */
  private class GiftClickListener implements View.OnClickListener {

    /**
     * Index into the full gift list, fixed when the slot was last bound.
     */
    private int       position;
    private GoodsInfo gift;

    public GiftClickListener(int position, GoodsInfo gift) {
      this.position = position;
      this.gift = gift;
    }

    @Override
    public void onClick(View v) {
      // The gift captured at bind time is reported. After updateGifts, a row shows and reports the
      // new gift only once it is rebound, which the notifyDataSetChanged call there triggers.
      activity.onPropItemClick(position, gift);
    }
  }
}
