/*
 * Lists gift packets, each row showing a packet picture and count, with an optional loading
 * footer. Tapping a picture reads the GiftItem stored in its tag and opens a centered dialog with
 * the gift's image, name, price, added value and diamond count. The footer's load state is driven
 * from outside through setFooterState. setFooterVisible decides whether getView hands out the
 * footer view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.GiftItem;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenSize;
import com.alsania.view.DialogWrapper;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;

public class GiftPacketAdapter extends BaseAdapter {

    /** footer */
    private LoadingMoreView footerHelper;
    /**
     * A single footer view, inflated once by the helper and returned as is rather than rebound
     * like a packet row.
     */
    private View footerView;
    /**
     * Only read in getView; setting it does not call notifyDataSetChanged.
     */
    private boolean footerVisible = false;
    private ArrayList<GiftItem> packets;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * The application context, used for inflation, image loading and dip conversion; the dialog's
     * views are inflated with the activity instead.
     */
    private Context context;
    /**
     * The full screen width, used only as the footer's width.
     */
    private int itemWidth;
    private GiftPacketClickListener clickListener = new GiftPacketClickListener();
    /**
     * Reassigned on every getView to the holder of the row being bound.
     */
    private GiftPacketViewHolder viewHolder;
    private BaseActivity activity;
    /**
     * The dialog currently or last shown; replaced on each call to showGiftPacketDialog.
     */
    private DialogWrapper dialog;

    public GiftPacketAdapter(BaseActivity activity, ArrayList<GiftItem> packets) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.packets = packets;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
        itemWidth = ScreenSize.getScreenWidth();
        footerHelper = new LoadingMoreView(this.activity);
        footerView = footerHelper.inflateView();
        footerView.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void setFooterState(int state) {
        if (footerHelper != null) {
            // Forwarded to the helper; the state values are whatever LoadingMoreView accepts.
            footerHelper.setLoadState(state);
        }
    }

    public class GiftPacketClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag is the GiftItem set on the picture in getView; a view without a tag opens
            // nothing.
            GiftItem tag = (GiftItem) v.getTag();
            if (tag != null) {
                showGiftPacketDialog(tag);
            }
        }

    }

    public void showGiftPacketDialog(GiftItem giftItem) {
        // A dialog still showing is dismissed before a new one is built, so at most one packet
        // dialog from this adapter is open.
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
        this.dialog = new DialogWrapper();
        View view = View.inflate(activity, R.layout.dialog_giftpacket_gift,
                null);
        ImageView giftImage = (ImageView) view
                .findViewById(R.id.iv_gift_packet);
        imageLoader.displayImage(giftItem.picUrl, giftImage);

        TextView giftName = (TextView) view.findViewById(R.id.tv_gift_name);
        TextView priceNum = (TextView) view
                .findViewById(R.id.tv_gift_price_num);
        TextView starValueNum = (TextView) view
                .findViewById(R.id.tv_gift_star_value_num);
        TextView jewelNum = (TextView) view.findViewById(R.id.tv_jewel_num);
        // Concatenating with an empty string shows a null name as the text "null" instead of
        // throwing.
        giftName.setText(giftItem.name + "");
        priceNum.setText("  " + giftItem.price);
        starValueNum.setText("+" + giftItem.addValue);
        jewelNum.setText("+" + giftItem.giftDiamond);
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Fixed 219 dp width converted to pixels for this device; the height wraps the content.
        int width = DensityUtils.dipToPx(context, 219.0F);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.showDialogWithStyle(activity, view, 1.0f, Gravity.CENTER,
                width, height, 0, R.style.dialog);
    }

    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    @Override
    public int getCount() {

        if (packets != null) {
            return packets.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        if (packets != null) {
            // Returns the GiftItem itself, or null when the list is null.
            return packets.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With the footer flag set, the last index of the list is served by the footer view
        // instead of a packet row.
        if (footerVisible) {
            if (position == packets.size() - 1) {
                return footerView;
            }
        }

        // The footer view carries no holder tag, so a recycled footer is not reused and a fresh
        // row is inflated instead.
        if (convertView == null || convertView == footerView ) {
            viewHolder = new GiftPacketViewHolder();
            convertView = inflater.inflate(R.layout.item_gift_packet, null);
            viewHolder.packetImage = (ImageView) convertView
                    .findViewById(R.id.iv_gift_packet_pic);
            viewHolder.packetNum = (TextView) convertView
                    .findViewById(R.id.tv_gift_packet_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftPacketViewHolder) convertView.getTag();
        }

        GiftItem packet = packets.get(position);
        if (packet != null) {
            convertView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(packet.picUrl, viewHolder.packetImage);
            viewHolder.packetNum.setText(packet.num + "个");
            viewHolder.packetNum
                    .setBackgroundResource(R.drawable.icon_giftpacket_gift_num);
            // Read back by the click listener to open the dialog for this packet.
            viewHolder.packetImage.setTag(packet);
            viewHolder.packetImage.setOnClickListener(clickListener);
        } else {
            // A null packet makes the row INVISIBLE; a non-null packet sets it back to VISIBLE
            // when the row is recycled.
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class GiftPacketViewHolder {
        ImageView packetImage;
        TextView packetNum;
    }

}
