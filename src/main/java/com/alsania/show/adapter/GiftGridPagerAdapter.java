/*
 * Pages a list of gifts eight to a page into a ViewPager. Each page is a GridView with a
 * GiftItemAdapter, which also receives the InputFragment. The page lists are built once in the
 * constructor as subList views of the caller's list, keyed by page index.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.show.bean.PropInfo;
import com.alsania.show.fragment.InputFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftGridPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    // 分页数据
    private HashMap<Integer, List<PropInfo>> pageMap = new HashMap<Integer, List<PropInfo>>();
    private int pageCount;
    /**
     * The caller's list, kept by reference; the page lists are views over it.
     */
    private ArrayList<PropInfo> items;
    private InputFragment inputFragment;

    public GiftGridPagerAdapter(Context context, ArrayList<PropInfo> items, InputFragment inputFragment) {
        this.items = items;
        this.context = context;
        this.inputFragment = inputFragment;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ceiling division: 20 items give 20/8+1 = 3 pages, 16 items give 2 pages, and no items
        // give 0 pages.
        pageCount = this.items.size() % 8 == 0 ? this.items
                .size() / 8 : this.items.size() / 8 + 1;
        for (int i = 0; i < pageCount; i++) {
            int to = (i + 1) * 8;
            // The last page ends at the list size, so with 20 items page 2 holds indexes 16 to 19.
            if (i == pageCount - 1) {
                to = this.items.size();
            }
            List<PropInfo> ai = this.items.subList(i * 8, to);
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
        v.setAdapter(new GiftItemAdapter(pageMap.get(position), context,
                inputFragment));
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
}
