/*
 * Splits coupons into pages of six and shows each page in a ViewPager as a GridView with a
 * TicketAdapter, which also receives the GameTicketView. Pages are sliced once in the constructor
 * as subList views of the given list, keyed by page index. Each page grid is inflated fresh when
 * shown and removed when destroyed.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.show.bean.Coupon;
import com.alsania.show.utils.GameTicketView;

import java.util.HashMap;
import java.util.List;

public class TicketPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    private GameTicketView ticketView;
    // 分页数据
    private HashMap<Integer, List<Coupon>> pageMap = new HashMap<>();
    private int pageCount;

    public TicketPagerAdapter(Context context, GameTicketView ticketView, List<Coupon> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.ticketView = ticketView;
        // Ceiling division: 7 coupons give 7/6+1 = 2 pages, and the last page ends at the list
        // size so it holds index 6 only. An empty list gives 0 pages.
        pageCount = items.size() % 6 == 0
                ? items.size() / 6
                : items.size() / 6 + 1;
        for (int i = 0; i < pageCount; i++) {
            int to = (i + 1) * 6;
            if (i == pageCount - 1) {
                to = items.size();
            }
            List<Coupon> ai = items.subList(i * 6, to);
            pageMap.put(i, ai);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView v = (GridView) inflater.inflate(
                R.layout.item_ticket_girdview, null);
        // Colour 0 is fully transparent, so tapping a cell shows no selection highlight.
        ColorDrawable transparentDrawable = new ColorDrawable(0);
        v.setSelector(transparentDrawable);
        v.setAdapter(new TicketAdapter(ticketView, context, pageMap.get(position)));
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
