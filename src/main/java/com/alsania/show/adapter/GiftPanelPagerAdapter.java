/*
 * Pages shop gifts eight to a page into a ViewPager of GridViews. Each GridView is driven by a
 * GiftAdapter tied to whichever host built this adapter, an InputFragment or a ChatActivity. Both
 * constructors set their host and then share initData to slice the list. Created GiftAdapters are
 * kept so that refreshPages can reset every gift's sort index and have each adapter redraw. Each
 * GiftAdapter also receives this pager adapter as its listener.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.notificationbox.ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPanelPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    private HashMap<Integer, List<ShopGift>> pageMap = new HashMap<Integer, List<ShopGift>>();
    private int pageCount;
    private ArrayList<ShopGift> items;
    private String source;

    /**
     * Holds at most pageCount adapters, namely the first ones created; adapters for pages built
     * after that are not added.
     */
    private List<GiftAdapter> adapters = new ArrayList<>();
    private InputFragment inputFragment;
    /**
     * Only one of inputFragment and chatActivity is set, depending on which constructor was used.
     */
    private ChatActivity chatActivity;

    public GiftPanelPagerAdapter(Context context, ArrayList<ShopGift> items, String source, InputFragment inputFragment) {
        this.inputFragment = inputFragment;
        initData(context, items, source);
    }

    public GiftPanelPagerAdapter(Context context, ArrayList<ShopGift> items, String source, ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
        initData(context, items, source);
    }

    private void initData(Context context, ArrayList<ShopGift> items, String source) {
        this.source = source;
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ceiling division: 19 gifts give 19/8+1 = 3 pages. The last page ends at the list size
        // and holds indexes 16 to 18.
        pageCount = this.items.size() % 8 == 0 ? this.items
                .size() / 8 : this.items.size() / 8 + 1;
        for (int i = 0; i < pageCount; i++) {
            int to = (i + 1) * 8;
            if (i == pageCount - 1) {
                to = this.items.size();
            }
            List<ShopGift> ai = this.items.subList(i * 8, to);
            pageMap.put(Integer.valueOf(i), ai);
        }
    }


    @Override
    public Parcelable saveState() {
        return null;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView v = (GridView) inflater.inflate(
                R.layout.show_gift_grid, null);
        // The sort index of every gift on the page is reset to 0 each time the page is built.
        List<ShopGift> giftList = pageMap.get(position);
        for (int i = 0; i < giftList.size(); i++) {
            giftList.get(i).setSortIndex(0);
        }
        GiftAdapter adapter = null;
        // inputFragment is checked first, so the ChatActivity branch runs only when no
        // InputFragment was given.
        if (inputFragment != null) {
            adapter = new GiftAdapter(giftList, source, context, inputFragment, v);
            v.setAdapter(adapter);
        } else if (chatActivity != null) {
            adapter = new GiftAdapter(pageMap.get(Integer.valueOf(position)), source, context, chatActivity, v);
            v.setAdapter(adapter);
        }
        if (adapters.size() < pageCount) {
            adapters.add(adapter);
        }
        adapter.setListener(this);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Resets the sort index of every gift, including gifts on pages not yet built, then asks each
     * kept adapter to redraw.
     */
    public void refreshPages() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSortIndex(0);
        }
        for (int i = 0; i < adapters.size(); i++) {
            GiftAdapter adapter = adapters.get(i);
            adapter.notifyDataSetChanged();
        }
    }
}
