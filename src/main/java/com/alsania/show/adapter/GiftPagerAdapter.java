/*
 * Builds a two-level gift panel. Each outer page is one category from dataMap, in its insertion
 * order, and holds an inner ViewPager whose NewGiftPanelPagerAdapter pages through that category's
 * gifts, with a row of dot radio buttons below. PageState remembers the inner page selected per
 * category, so a recreated outer page reopens where it was left. Live inner pagers are kept in
 * viewPagers so refreshAdapters can notify only the named categories. setTouchListener must be
 * called before pages are instantiated, since the listener is attached only then.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.mvvm.gift.LiveRoomCallback;
import com.alsania.show.bean.ShopGift;
import com.alsania.ui.gift.GiftPanel;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GiftPagerAdapter extends PagerAdapter {


    /**
     * Keys become page titles and values become their gift lists, copied into titles and pages by
     * rebuildPages.
     */
    private LinkedHashMap<String, ArrayList<ShopGift>> dataMap;


    // 存放各个页面
    private ArrayList<PageState> pages = new ArrayList<>();
    // 存放每类ViewPager标题
    private ArrayList<String> titles = new ArrayList<>();

    /**
     * Inner pagers currently attached: added in instantiateItem, removed in destroyItem.
     */
    private ArrayList<ViewPager> viewPagers = new ArrayList<>();


    private RadioGroup.LayoutParams dotParams;

    private View.OnTouchListener touchListener;

    private LiveRoomCallback callback;

    public GiftPagerAdapter(LinkedHashMap<String, ArrayList<ShopGift>> dataMap, LiveRoomCallback callback) {
        this.dataMap = dataMap;
        rebuildPages();
        dotParams = new RadioGroup.LayoutParams(DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(5.0F));
        dotParams.leftMargin = DensityUtils.dpToPx(10.0F);
        this.callback = callback;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.show_gift_first_layer_pager_item, null);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        NewGiftPanelPagerAdapter adapter = new NewGiftPanelPagerAdapter(container.getContext(), pages.get(position).items, titles.get(position), callback);
        viewPager.setAdapter(adapter);
        viewPager.setOnTouchListener(touchListener);
        // Restores the inner page last selected for this category, which is 0 on first show.
        viewPager.setCurrentItem(pages.get(position).selectedIndex);

        RadioGroup rg = view.findViewById(R.id.radio_group);
        viewPager.addOnPageChangeListener(new PageChangeListener(rg, position));

        // Ceiling division gives the inner page count: if pageSize were 8, 17 gifts would give
        // (17+7)/8 = 3 pages, and 0 gifts would give 0.
        int page = (pages.get(position).items.size() + GiftPanel.pageSize - 1) / GiftPanel.pageSize;
        buildDots(container.getContext(), rg, page, pages.get(position).selectedIndex);

        viewPager.setTag(rg);
        viewPagers.add(viewPager);
        // Add to a ViewPager
        container.addView(view);

        return view;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The object is the inflated root, so look up the inner ViewPager added above.
        viewPagers.remove(((View) object).findViewById(R.id.view_pager));
    }


    /**
     * Only live inner adapters whose category equals category0 or category1 are notified; the
     * others keep their current views.
     */
    public void refreshAdapters(String category0, String category1) {
        super.notifyDataSetChanged();
        for (int i = 0; i < viewPagers.size(); i++) {
            NewGiftPanelPagerAdapter adapter = (NewGiftPanelPagerAdapter) viewPagers.get(i).getAdapter();
            if (adapter == null)
                continue;
            if (adapter.category.equals(category0) || adapter.category.equals(category1))
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    class PageState {
        ArrayList<ShopGift> items;
        int selectedIndex;

        /**
         * A null list is replaced with an empty one, so the page-count math sees 0 gifts rather
         * than null.
         */
        public PageState(int index, ArrayList<ShopGift> items) {
            this.items = items;
            this.selectedIndex = index;
            if (items == null) {
                this.items = new ArrayList<>();
            }
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private RadioGroup dots;
        private int pageIndex;

        public PageChangeListener(RadioGroup dots, int pageIndex) {
            this.dots = dots;
            this.pageIndex = pageIndex;
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the inner position so this category reopens on it after its outer page is
            // destroyed and rebuilt.
            pages.get(pageIndex).selectedIndex = position;
            if (dots.getChildCount() > 0) {
                RadioButton button = ((RadioButton) dots.getChildAt(position % dots.getChildCount()));
                button.setChecked(true);
            }
        }
    }

    private void buildDots(Context context, RadioGroup tips, int dotCount, int selectedIndex) {
        tips.removeAllViews();
        // With one page or none, no dots are created and the group stays empty, which the
        // child-count check in onPageSelected relies on.
        if (dotCount <= 1) { //只有一页，还创建恶搞屁
            return;
        }
        for (int i = 0; i < dotCount; i++) {
            RadioButton button = new RadioButton(context);
            // A drawable with a null bitmap hides the radio circle, so only the background shows.
            button.setButtonDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
            button.setBackgroundResource(R.drawable.show_gift_radio);
            button.setLayoutParams(dotParams);
            tips.addView(button);
        }
        ((RadioButton) tips.getChildAt(selectedIndex)).setChecked(true);
    }

    /**
     * Clears and refills titles and pages together, so titles.get(i) and pages.get(i) describe the
     * same category; every selection resets to 0.
     */
    private void rebuildPages() {
        titles.clear();
        pages.clear();
        Iterator<Map.Entry<String, ArrayList<ShopGift>>> it = dataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<ShopGift>> ent = it.next();
            titles.add(ent.getKey());
            pages.add(new PageState(0, ent.getValue()));
        }
    }

}
