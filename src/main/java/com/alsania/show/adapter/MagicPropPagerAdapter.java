/*
 * Splits the full PriceInfo list into pages of 8 and builds one GridView with its own
 * MagicPropAdapter for each page the ViewPager asks for. Each page's list is a subList view of the
 * shared list, so every page holds the same PriceInfo objects as props. The adapters of pages that
 * are currently built are tracked. This lets clearSelection zero quantity on every prop and redraw
 * each live grid. MagicPropAdapter calls it before it marks a new selection.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.leisi.ui.R;
import com.alsania.show.bean.PriceInfo;
import com.alsania.show.fragment.YJLiveShowFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagicPropPagerAdapter extends PagerAdapter {
    /**
     * The list size divided by 8, rounded up. For example, 17 props give 3 pages, 16 give 2, and 0
     * give none.
     */
    private int pageCount;
    private Context context;
    private ArrayList<PriceInfo> props;
    /**
     * Keyed by page index from 0 to pageCount minus 1.
     */
    private HashMap<Integer, List<PriceInfo>> pages = new HashMap<Integer, List<PriceInfo>>();
    private LayoutInflater inflater;
    private String roomId;
    private YJLiveShowFragment fragment;
    private List<MagicPropAdapter> adapters = new ArrayList<MagicPropAdapter>();

    /**
     * The list must not be null. It is paged once here, so props added later get no page.
     */
    public MagicPropPagerAdapter(Context context, ArrayList<PriceInfo> props, String roomId,
                                 YJLiveShowFragment fragment) {
        this.fragment = fragment;
        initPages(context, props, roomId);
    }

    private void initPages(Context context, ArrayList<PriceInfo> props, String roomId) {
        this.roomId = roomId;
        this.props = props;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageCount = this.props.size() % 8 == 0 ? this.props.size() / 8 : this.props
                .size() / 8 + 1;
        for (int i = 0; i < pageCount; i++) {
            // Every page but the last ends at the next multiple of 8. The last page ends at the
            // list size; with 17 props it covers the range from 16 to 17.
            int end = (i + 1) * 8;
            if (i == pageCount - 1) {
                end = this.props.size();
            }
            // subList is a view, so resizing props afterwards would make these page lists
            // unusable.
            List<PriceInfo> data = this.props.subList(i * 8, end);
            pages.put(i, data);
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no page state, so pages are rebuilt from their data when the pager
        // asks for them again.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView gridView = (GridView) inflater.inflate(
                R.layout.show_magic_prop_grid, null);
        List<PriceInfo> data = pages.get(position);
        // A rebuilt page starts with nothing selected on it.
        for (int i = 0; i < data.size(); i++) {
            data.get(i).quantity = 0;
        }
        MagicPropAdapter adapter = new MagicPropAdapter(data, roomId,
                context, gridView, fragment);
        gridView.setAdapter(adapter);
        // Adapters of grids currently built are kept so clearSelection can refresh them;
        // destroyItem drops them again.
        if (adapters.size() < pageCount) {
            adapters.add(adapter);
        }
        adapter.setPager(this);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the adapter stops clearSelection from refreshing a grid that is no longer
        // attached.
        adapters.remove(((GridView) object).getAdapter());
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View o1, Object o2) {
        return o1 == o2;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    public void clearSelection() {
        // Iterates the full list, so the reset reaches props on pages that are not currently
        // built.
        for (PriceInfo prop : props) {
            prop.quantity = 0;
        }
        for (MagicPropAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }
}
