/*
 * Lists PropInfo entries as rows that show the item's picture, price and duration, and passes a
 * tapped row's PropInfo to PropNumberPanel.confirmPurchase. Rows are inflated once and then
 * recycled through a BeautyNumViewHolder kept in the view's tag. getView repaints every color, the
 * bought marker and the click target on each call, so a recycled row keeps none of these from its
 * previous item. Status 1 shows the item's own icon with white day texts and a price color, and
 * hides the bought marker. Any other status loads a "_g" variant of the icon, dims every text and
 * shows the marker.
 */
package com.alsania.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.PropInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.view.prop.PropNumberPanel;

import java.util.List;

public class BeautyNumAdapter extends BaseAdapter {
    /**
     * Held as given by the caller. getCount reads its size on every call, so it must not be null.
     */
    private List<PropInfo> beautyNums;
    private LayoutInflater inflater;
    /**
     * Every row's click listener reports to this panel.
     */
    private PropNumberPanel listener;
    private ImageLoader imageLoader;

    /**
     * Package-private, so only code in this package can build the adapter. The inflater and image
     * loader are fetched once here and reused for every row.
     */
    BeautyNumAdapter(PropNumberPanel listener, Context context, List<PropInfo> beautyNums) {
        this.listener = listener;
        this.beautyNums = beautyNums;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public int getCount() {
        return beautyNums.size();
    }

    public Object getItem(int position) {
        return beautyNums.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are inflated with a null parent, so the layout's root layout params are not applied;
     * the lint warning about this is suppressed.
     */
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        BeautyNumViewHolder holder = null;
        if (convertView == null) {
            holder = new BeautyNumViewHolder();
            convertView = inflater.inflate(R.layout.item_buy_beautifulnum,
                    null);
            holder.picture = (ImageView) convertView
                    .findViewById(R.id.iv_motoring_pic);
            holder.boughtIcon = (ImageView) convertView
                    .findViewById(R.id.tv_buied_beautinum);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.tv_beautifulnum_cost_price);
            holder.originalPriceText = (TextView) convertView
                    .findViewById(R.id.tv_beautifulnum_cost_price2);
            holder.daysText = (TextView) convertView
                    .findViewById(R.id.tv_beautifulnum_days);
            holder.secondDaysText = (TextView) convertView
                    .findViewById(R.id.tv_beautifulnum_days1);
            holder.thirdDaysText = (TextView) convertView
                    .findViewById(R.id.tv_beautifulnum_days3);
            convertView.setTag(holder);
        } else {
            holder = (BeautyNumViewHolder) convertView.getTag();
        }
        // Price and duration are written as plain numbers. The unit labels around them come from
        // the layout, and only their colors are set here.
        PropInfo beautyNum = beautyNums.get(position);
        holder.priceText.setText(String.valueOf(beautyNum.price));
        holder.daysText.setText(String.valueOf(beautyNum.duration));
        // Status 1 is the only value that gets the normal look; any other value, including 0,
        // takes the dimmed branch.
        if (beautyNum.status == 1) {
            holder.boughtIcon.setVisibility(View.GONE);
            holder.daysText.setTextColor(Color.WHITE);
            holder.secondDaysText.setTextColor(Color.WHITE);
            holder.thirdDaysText.setTextColor(Color.WHITE);
            holder.priceText
                    .setTextColor(ShowSelfApp
                            .getAppContext()
                            .getResources()
                            .getColor(R.color.dialog_beauty_no_price_color));
            holder.originalPriceText
                    .setTextColor(ShowSelfApp
                            .getAppContext()
                            .getResources()
                            .getColor(R.color.dialog_beauty_no_price_color));
            imageLoader.displayImage(beautyNum.icon, holder.picture);
        } else {
            // An empty icon loads nothing. Otherwise "_g" is inserted before the last extension,
            // and split takes a regex, which is why the dot is escaped. Example: "pic.png" splits
            // into ["pic","png"] and becomes "pic_g.png"; "a.b.png" becomes "a.b_g.png"; a name
            // with no dot has one part, the loop never runs and the name stays as it is.
            if (!TextUtils.isEmpty(beautyNum.icon)) {
                String[] iconArgs = beautyNum.icon.split("\\.");
                String icon = iconArgs[0];
                for (int i = 1; i < iconArgs.length; i++) {
                    if (i == iconArgs.length - 1) {
                        icon += "_g." + iconArgs[i];
                    } else {
                        icon += "." + iconArgs[i];
                    }
                }
                imageLoader.displayImage(icon, holder.picture);
            }
            // In this branch every text, including both price texts, shares the light_white color.
            int color = ShowSelfApp.getAppContext().getResources()
                    .getColor(R.color.light_white);
            holder.boughtIcon.setVisibility(View.VISIBLE);
            holder.daysText.setTextColor(color);
            holder.secondDaysText.setTextColor(color);
            holder.thirdDaysText.setTextColor(color);
            holder.priceText.setTextColor(color);
            holder.originalPriceText.setTextColor(color);
        }
        // A new listener is set on each bind, so a recycled row confirms the item it shows now and
        // not the one it showed before.
        convertView.setOnClickListener(new BeautyNumClickListener(beautyNum));
        return convertView;
    }

    /**
     * Keeps the PropInfo of the row it was built for. A tap calls confirmPurchase on the adapter's
     * panel with that item.
     */
    class BeautyNumClickListener implements View.OnClickListener {
        private PropInfo beautyNum;

        public BeautyNumClickListener(PropInfo beautyNum) {
            this.beautyNum = beautyNum;
        }

        @Override
        public void onClick(View v) {
            listener.confirmPurchase(beautyNum);
        }

    }

    class BeautyNumViewHolder {
        /**
         * 靓号的照片
         */
        ImageView picture;
        /**
         * 显示是否已购买
         */
        ImageView boughtIcon;
        /**
         * 显示靓号的价格
         */
        TextView priceText;
        /**
         * Only its color is set here, matching priceText in each branch.
         */
        TextView originalPriceText;
        /**
         * 显示购买时限
         */
        TextView daysText;
        /**
         * Colored the same as daysText in both branches. Its text comes from the layout.
         */
        TextView secondDaysText;
        TextView thirdDaysText;
    }
}
