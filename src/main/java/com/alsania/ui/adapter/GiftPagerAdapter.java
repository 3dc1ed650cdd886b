/*
 * Splits the gift list into pages of eight and shows each page as a GridView backed by a
 * GiftItemAdapter. The pages and their count are computed once in the constructor. instantiateItem
 * then builds a new grid for the requested page, and the grid itself serves as the page key.
 */
package com.alsania.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.leisi.ui.R;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.view.AudioShowChatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<ShopGift> gifts;
    private Context context;
    /**
     * Maps a page index to a subList view of gifts, not a copy.
     */
    private HashMap<Integer, List<ShopGift>> pages = new HashMap<Integer, List<ShopGift>>();
    private int pageCount;
    private String roomId;
    private AudioShowChatView giftCallback;
    private InputFragment inputFragment;

    public GiftPagerAdapter(Context context, ArrayList<ShopGift> gifts, String roomId, AudioShowChatView giftCallback) {
        this.giftCallback = giftCallback;
        initPages(context, gifts, roomId);
    }

    private void initPages(Context context, ArrayList<ShopGift> gifts, String roomId) {
        this.roomId = roomId;
        this.gifts = gifts;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 每页8个礼物
        pageCount = this.gifts.size() % 8 == 0 ? this.gifts.size() / 8 : this.gifts.size()/8 + 1;
        // Example: 19 gifts gives 19 % 8 = 3, so there are 19 / 8 + 1 = 3 pages holding ranges
        // [0,8), [8,16) and [16,19). An empty list gives no pages.
        for (int i = 0; i < pageCount; i++) {
            int end = (i + 1) * 8;
            // The last page ends at the list size, which makes it shorter when the count is not a
            // multiple of eight.
            if (i == pageCount - 1)
                end = this.gifts.size();
            List<ShopGift> giftList = this.gifts.subList(i * 8, end);
            pages.put(i, giftList);
        }
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, so pages are rebuilt from the constructor's data.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) inflater.inflate(R.layout.show_gift_grid, null);
        GiftItemAdapter giftItemAdapter = null;
        // The adapter matches whichever callback is set; if neither is set, the grid gets no
        // adapter.
        if (inputFragment != null) {
            giftItemAdapter = new GiftItemAdapter(pages.get(position), roomId, context, inputFragment, gridView);
            gridView.setAdapter(giftItemAdapter);
        } else if (giftCallback != null){
            giftItemAdapter = new GiftItemAdapter(pages.get(position), roomId, context, giftCallback, gridView);
            gridView.setAdapter(giftItemAdapter);
        }
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity because instantiateItem returns the grid view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
