/*
 * Pages gifts into a ViewPager of GridViews, with GiftPanel.pageSize gifts per page. Each page
 * gets one NewGiftPanelItemAdapter carrying its page index, category and LiveRoomCallback.
 * Attached grids are tracked in gridViews and tagged with their page index. notifyDataSetChanged
 * re-slices the current items, lets the pager rebuild its pages, and then gives each tracked
 * grid's adapter its new page list. The caller can therefore change the shared items list and then
 * call it.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.mvvm.gift.LiveRoomCallback;
import com.alsania.show.bean.ShopGift;
import com.alsania.ui.gift.GiftPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物分页适配器（ViewPager）
 */
public class NewGiftPanelPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    // 分页数据
    private HashMap<Integer, List<ShopGift>> pageMap = new HashMap<Integer, List<ShopGift>>();
    /**
     * Grids currently attached: added in instantiateItem and removed in destroyItem.
     */
    private List<GridView> gridViews = new ArrayList<>();
    private int pageCount;
    /**
     * The caller's list, kept by reference; splitPages re-reads it on every refresh.
     */
    private ArrayList<ShopGift> items;
    // 分类，如背包
    public String category;
    private LiveRoomCallback listener;

    public NewGiftPanelPagerAdapter(Context context, ArrayList<ShopGift> items, String category, LiveRoomCallback listener) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.category = category;
        this.items = items;
        this.listener = listener;
        splitPages();
    }

    private void splitPages() {
        // 总页数
        pageCount = (this.items.size() + GiftPanel.pageSize - 1) / GiftPanel.pageSize;
        pageMap.clear();
        for (int i = 0; i < pageCount; i++) {
            int to = (i + 1) * GiftPanel.pageSize;
            if (i == pageCount - 1) {
                to = this.items.size();
            }
            List<ShopGift> ai = this.items.subList(i * GiftPanel.pageSize, to);
            pageMap.put(Integer.valueOf(i), ai);
        }
    }


    // 刷新时重建所有页面
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }



    @Override
    public Parcelable saveState() {
        return null;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = (GridView) inflater.inflate(
                R.layout.show_new_gift_grid, null);
        view.setClipChildren(false);
        view.setClipToPadding(false);
        NewGiftPanelItemAdapter adapter = new NewGiftPanelItemAdapter(context, R.layout.show_gift_grid_item, pageMap.get(position), position, category, listener);
        view.setAdapter(adapter);
        container.addView(view);
        // The tag holds the page index as an Integer, which matches pageMap's Integer keys when
        // refreshing.
        view.setTag(position);
        gridViews.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        gridViews.remove(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // splitPages runs before super so that getCount already reports the new page count when
        // the pager refreshes.
        splitPages();
        super.notifyDataSetChanged();
        for (GridView gridView : gridViews) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                NewGiftPanelItemAdapter adapter = (NewGiftPanelItemAdapter) gridView.getAdapter();
                adapter.replaceItems(pageMap.get(gridView.getTag()));
            }
        }
    }
}
