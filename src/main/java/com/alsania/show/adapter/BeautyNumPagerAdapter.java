/*
 * Splits a list of props into pages of six and shows each page in a ViewPager as a GridView backed
 * by a BeautyNumAdapter that reports to the PropNumberPanel. Pages are sliced once in the
 * constructor as subList views of the given list, keyed by page index. A later structural change
 * to that list therefore invalidates them.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.show.bean.PropInfo;
import com.alsania.view.prop.PropNumberPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BeautyNumPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    private PropNumberPanel listener;
    // 分页数据
    private HashMap<Integer, List<PropInfo>> pageMap = new HashMap<>();
    private int pageCount;

    public BeautyNumPagerAdapter(Context context, ArrayList<PropInfo> items, PropNumberPanel listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ceiling division: 13 items give 13/6+1 = 3 pages, 12 items give 2 pages, and an empty
        // list gives 0 pages.
        pageCount = items.size() % 6 == 0
                ? items.size() / 6
                : items.size() / 6 + 1;
        for (int i = 0; i < pageCount; i++) {
            int to = (i + 1) * 6;
            // The last page ends at the list size, so with 13 items page 2 covers index 12 only.
            if (i == pageCount - 1) {
                to = items.size();
            }
            List<PropInfo> ai = items.subList(i * 6, to);
            pageMap.put(i, ai);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView v = (GridView) inflater.inflate(
                R.layout.item_beautifulnum_girdview, null);
        // Colour 0 is fully transparent, which hides the grid's default selection highlight.
        ColorDrawable transparentDrawable = new ColorDrawable(0);
        v.setSelector(transparentDrawable);
        v.setAdapter(new BeautyNumAdapter(listener, context, pageMap.get(position)));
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
