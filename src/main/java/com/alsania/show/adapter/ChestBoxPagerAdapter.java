/*
 * Pages a list of box items eight to a page into a ViewPager. Each page is a four-column
 * RecyclerView grid whose BoxItemAdapter reports taps to the ChestItemListener. The constructor
 * copies the items into boxItems and slices that copy into page lists stored by page index.
 * instantiateItem builds a new grid each time a page is shown, and destroyItem only removes it.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.utils.DensityUtils;
import com.alsania.view.ChestBoxDialog.ChestItemListener;
import com.alsania.view.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChestBoxPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private Context context;
    /**
     * The adapter's own copy of the items. Each page list is a subList view of it, so it has to be
     * re-sliced after any structural change.
     */
    private List<BoxItemBean> boxItems = new ArrayList<>();
    // 分页数据
    private HashMap<Integer, List<BoxItemBean>> pageItems = new HashMap<>();
    private int pageCount;
    private ChestItemListener listener;

    public ChestBoxPagerAdapter(Context context, ArrayList<BoxItemBean> items, ChestItemListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    /**
     * Builds a new grid on every call; no page view is reused.
     */
    private View createPageView(int pos) {
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(new GridLayoutManager(context, 4));
        // 设置分割线
        int hSpacing = DensityUtils.dp(12.0F);
        int vSpacing = DensityUtils.dp(10.0F);
        view.addItemDecoration(new GridSpacingDecoration(4, hSpacing, vSpacing));
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setAdapter(new BoxItemAdapter(R.layout.chestbox_item, pageItems.get(pos), listener));
        return view;
    }

    private void setItems(ArrayList<BoxItemBean> items) {
        boxItems.clear();
        // A null list is treated as empty, which gives zero pages.
        if (items != null) boxItems.addAll(items);
        // Ceiling division: 17 items give (17+7)/8 = 3 pages, and 16 items give 2 pages.
        pageCount = (boxItems.size() + 8 - 1) / 8;
        pageItems.clear();
        int size = 8;
        for (int i = 0; i < pageCount; i++) {
            int to = (i + 1) * size;
            // The last page ends at the list size, so with 17 items page 2 holds only index 16.
            if (i == pageCount - 1) to = boxItems.size();
            List<BoxItemBean> pageItem = boxItems.subList(i * size, to);
            pageItems.put(i, pageItem);
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = createPageView(position);
        container.addView(pageView);
        return pageView;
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


}
