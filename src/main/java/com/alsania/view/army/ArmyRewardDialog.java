/*
 * Builds the content view for rewarding an army member with a gift. Gifts are split into pages of
 * eight, shown as grids in a ViewPager, with radio buttons as page indicators. Tapping a gift
 * stores its id, type and date in this object's fields. The send button posts those values, with
 * the army group and both user ids, to the reward service. On a success status the host
 * DialogWrapper is dismissed and a toast is shown; otherwise the server message is shown.
 * createView must run before any click or page event, because the listeners use the views it looks
 * up.
 */
package com.alsania.view.army;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.GiftBean;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArmyRewardDialog implements View.OnClickListener {

    private ViewPager viewPager;
    private Context context;
    private DialogWrapper callback;
    private ArrayList<GiftBean> gifts;
    private GiftPagerAdapter pagerAdapter;
    private View rootView;
    private ImageView closeView;
    private TextView sendToText;
    private Button sendButton;
    private int armyGroupId;
    private int grantUid;
    private int receiveUid;
    private RadioGroup indicatorGroup;
    /**
     * Zero means no gift is selected. onClick refuses to send until a grid tap sets a real id.
     */
    private int giftId;
    private String toName;
    private int giftType;
    private int giftDate;
    /**
     * Set when a request starts and cleared only in onSendResult, so repeated taps on send cannot
     * start a second request while one is pending.
     */
    private boolean sending = false;

    /**
     * Only the pager adapter is built here, which already splits gifts into pages. The views are
     * made later by createView, and a null gift list yields zero pages.
     */
    public ArmyRewardDialog(Context context, DialogWrapper callback, ArrayList<GiftBean> gifts, String toName, int receiveUid, int grantUid, int armyGroupId) {
        this.context = context;
        this.callback = callback;
        this.gifts = gifts;
        this.toName = toName;
        this.armyGroupId = armyGroupId;
        this.grantUid = grantUid;
        this.receiveUid = receiveUid;
        pagerAdapter = new GiftPagerAdapter(this.context, this.gifts);
        giftId = 0;
    }

    /**
     * One page or none adds no indicators. Otherwise one radio button is added per page and the
     * first is checked. The empty BitmapDrawable replaces the standard radio circle, so only the
     * show_gift_radio background shows the checked state.
     */
    private void addPageIndicators(int pages) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtils.dp2px(context, 8.0F), DensityUtils.dp2px(context, 5.0F));
        params.leftMargin = DensityUtils.dp2px(context, 8.0F);
        if (pages > 1) {
            RadioButton radioButton;
            for (int i = 0; i < pages; i++) {
                radioButton = new RadioButton(context);
                radioButton.setButtonDrawable(new BitmapDrawable());
                radioButton.setBackgroundResource(R.drawable.show_gift_radio);
                radioButton.setLayoutParams(params);
                indicatorGroup.addView(radioButton);
            }
            RadioButton button = (RadioButton) indicatorGroup.getChildAt(0);
            button.setChecked(true);
        }
    }

    /**
     * Sends one unit (giftNum 1) of the gift chosen by the last grid tap, using its stored giftId,
     * giftType and giftDate.
     */
    private void sendGift() {
        if (!sending) {
            sending = true;
            RequestParams params = new RequestParams();
            params.putParam("armyGroupId", armyGroupId);
            params.putParam("grantUid", grantUid);
            params.putParam("reciveUid", receiveUid);
            params.putParam("giftNum", 1);
            params.putParam("giftId", giftId);
            params.putParam("giftType", giftType);
            params.putParam("giftDate", giftDate);
            String url = BaseHttpRequest.transform("armyservice/custarmygroupreward/updatecustarmyrewardsentgift.do", 1);
            ResponseParser parser = new ResponseParser(2);
            BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
            request.executeTextDefault(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest httpRequest, Object response) {
                    // The parsed response is treated as a key-value map. onSendResult reads the
                    // status and message from it.
                    HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                    onSendResult(result);
                }
            });
        }
    }


    /**
     * Must be called once before the dialog is shown. It wires the close and send clicks to
     * onClick and attaches the page adapter and listener.
     */
    public View createView() {
        rootView = View.inflate(context, R.layout.army_reward_dialog, null);
        sendToText = (TextView) rootView.findViewById(R.id.tv_army_reward_send_to);
        sendToText.setText(toName);
        sendButton = (Button) rootView.findViewById(R.id.btn_army_reward_send);
        closeView = (ImageView) rootView.findViewById(R.id.iv_army_reward_close);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_army_reward);
        indicatorGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        closeView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Ceiling division by eight, the same formula the adapter uses, so the indicator count
        // matches the page count. For 17 gifts, 17 % 8 = 1 gives 17 / 8 + 1 = 3 pages; 16 gifts
        // give exactly 2.
        int pages = gifts != null ? gifts.size() % 8 == 0 ? gifts.size() / 8 : gifts.size() / 8 + 1 : 0;
        addPageIndicators(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        return rootView;
    }

    /**
     * sending is cleared before anything else, so a failed send can be retried. A null result
     * changes nothing else and leaves the dialog open.
     */
    protected void onSendResult(HashMap<Object, Object> result) {
        sending = false;
        if (result != null) {
            String message = (String) result.get(NetConfig.MessageKey);
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
            // Only NetConfig.DefaultCode counts as success. Any other status keeps the dialog open
            // and shows the server's message.
            if (statusCode == NetConfig.DefaultCode) {
                callback.dismiss();
                Utils.showToast(context, R.string.army_reward_send_succeed);
            } else {
                Utils.showToast(context, message);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_army_reward_send) {
            // Checked before sendGift, so no request is made while nothing is selected.
            if (giftId == 0) {
                Toast.makeText(context, R.string.gift_unselected, Toast.LENGTH_SHORT).show();
                return;
            }
            sendGift();
        } else if (id == R.id.iv_army_reward_close) {
            callback.dismiss();
        }
    }

    /**
     * Keeps the indicator row in sync with the visible page. The two scroll callbacks are
     * intentionally empty.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The page position is used directly as the indicator's child index. This relies on
            // addPageIndicators having added one button per page, in page order.
            RadioButton button = (RadioButton) indicatorGroup.getChildAt(position);
            button.setChecked(true);
        }
    }

    /**
     * 展示使用的PagerAdapter,
     */
    public class GiftPagerAdapter extends PagerAdapter {

        /**
         * Stays 0 when the gift list is null, so the pager then shows no pages.
         */
        private int pageCount = 0;
        /**
         * Maps a page index to that page's slice of the gift list, with at most eight gifts per
         * slice.
         */
        private SparseArray<List<GiftBean>> pages = new SparseArray<List<GiftBean>>();
        private Context context;
        private ArrayList<GiftBean> gifts;
        private LayoutInflater inflater;

        /**
         * Every page but the last spans eight gifts, and the last ends at the list size. For 19
         * gifts the slices are [0,8), [8,16) and [16,19). Each slice is a subList view backed by
         * the same list.
         */
        public GiftPagerAdapter(Context c, ArrayList<GiftBean> list) {
            gifts = list;
            this.context = c;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (gifts != null) {
                pageCount = gifts.size() % 8 == 0 ? gifts.size() / 8 : gifts.size() / 8 + 1;
            }
            for (int i = 0; i < pageCount; i++) {
                int end = (i + 1) * 8;
                if (i == pageCount - 1) {
                    end = gifts.size();
                }
                pages.put(i, gifts.subList(i * 8, end));
            }

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = (GridView) inflater.inflate(R.layout.show_gift_grid, null);
            gridView.setAdapter(new GiftGridAdapter(pages.get(position), context, gridView));
            container.addView(gridView);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    /**
     * 显示礼物使用的GridView Adapter
     *
     */
    public class GiftGridAdapter extends BaseAdapter {
        private List<GiftBean> gifts;
        private LayoutInflater inflater;
        private Context context;
        private ImageLoader imageLoader;
        private GridView gridView;

        /**
         * The owning grid is kept so that a tap can clear the selection on the other cells of the
         * same page.
         */
        public GiftGridAdapter(List<GiftBean> gifts, Context context, GridView gridView) {
            this.gifts = gifts;
            this.context = context;
            this.gridView = gridView;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoader.getInstance(this.context);
        }

        @Override
        public int getCount() {
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are recycled through a holder stored in the tag. The holder setup, including the
         * selector background that shows show_gift_selected while the container is selected, runs
         * only when a new item view is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                GiftItemHolder holder = new GiftItemHolder();
                convertView = inflater.inflate(R.layout.show_gift_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_gift_item);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_gift_item_name);
                holder.nameText.setTextColor(Color.parseColor("#ff764b"));
                holder.countText = (TextView) convertView.findViewById(R.id.tv_show_gift_count);
                holder.remainText = (TextView) convertView.findViewById(R.id.tv_prop_item_remain);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_gift_item_price);
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_show_gift);
                Drawable drawable = Utils.createSelectorDrawable(R.drawable.show_gift_selected, R.color.transparent);
                holder.container.setBackgroundDrawable(drawable);
                convertView.setTag(holder);
            }
            GiftItemHolder holder = (GiftItemHolder) convertView.getTag();
            GiftBean gift = gifts.get(position);
            imageLoader.displayImage(gift.getGiftIcon(), holder.icon);
            holder.nameText.setText(gift.getGiftName());
            // Price is always hidden here. The remaining-number text shows getGiftDate, the same value
            // later sent as giftDate.
            holder.priceText.setVisibility(View.GONE);
            holder.remainText.setVisibility(View.VISIBLE);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_gift_item_price);
            // gift_remain is used as a format string that receives the gift's date value.
            holder.remainText.setText(String.format(context.getString(R.string.gift_remain), gift.getGiftDate()));
            // The count badge is shown only for a positive gift number.
            if (gift.getGiftNum() > 0) {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("" + gift.getGiftNum());
            }
            // The container's tag carries the bound gift, so the shared click logic can read which
            // gift was tapped.
            holder.container.setOnClickListener(new GiftItemClickListener());
            holder.container.setTag(gift);
            return convertView;
        }

        private class GiftItemHolder {
            LinearLayout container;
            ImageView icon;
            TextView nameText;
            TextView countText;
            TextView remainText;
            TextView priceText;
        }

        /**
         * Stores the tapped gift's id, type and date in the outer dialog, where sendGift reads
         * them. Taps that Utils.isFastDoubleClick reports are ignored.
         */
        class GiftItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Only the cells currently attached to this page's grid are cleared before the
                // tapped one is marked. That leaves a single selected cell on the page.
                int count = gridView.getChildCount();
                for (int i = 0; i < count; i++) {
                    gridView.getChildAt(i).findViewById(R.id.ll_show_gift).setSelected(false);
                }
                v.setSelected(true);
                GiftBean gift = (GiftBean) v.getTag();
                giftId = gift.getGiftId();
                //类型
                giftType = gift.getGiftType();
                //赠送礼物有效期
                giftDate = gift.getGiftDate();
            }

        }
    }

}
