/*
 * Builds and rebuilds a row of fixed-size text tabs inside an inflated layout, keeping the chosen
 * index across rebuilds. createView inflates the root once and reuses it, clears the container,
 * has createTabs make one RelativeLayout-wrapped TextView per title, adds them, and reapplies the
 * highlight for selectedIndex. Taps go through HallTabClickListener, which drops rapid repeats and
 * taps on the current tab, then restyles the row and reports the new index to the HallTabListener.
 */
package com.alsania.view.tab;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HallTabView {

    private View rootView;
    private HallTabListener listener;
    /**
     * Survives createView calls. If a new list is shorter than this index, updateSelection
     * highlights no tab.
     */
    private int selectedIndex = 0;
    /**
     * Wrapper items in display order, cleared and refilled on each createView.
     */
    private ArrayList<RelativeLayout> tabItems;
    private LinearLayout container;

    private class HallTabClickListener implements View.OnClickListener {

        private int position;

        HallTabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        	// A tap is dropped when Utils.isFastClick returns true.
        	if(Utils.isFastClick()) return;
            // Re-tapping the current tab does nothing, so the listener only hears of changes.
            if (selectedIndex == position) {
				return;
			}

            selectedIndex = position;
            updateSelection(position);
            if (listener != null) {
            	listener.onTabSelected(position);
			}
        }
    }

    private void updateSelection(int position) {
    	for (int i = 0; i < tabItems.size(); i++) {
			// Relies on the TextView being child 0 of each item, as createTabs builds them.
			TextView tabView = (TextView) tabItems.get(i).getChildAt(0);
			if (i == position) {
				tabView.setSelected(true);
				tabView.setTextColor(ShowSelfApp.getAppContext().getResources().getColor(R.color.hall_sub_tag_text_selected));
			}else{
				tabView.setSelected(false);
				tabView.setTextColor(ShowSelfApp.getAppContext().getResources().getColor(R.color.hall_header_text_grey));
			}
		}
    }

    private void createTabs(Context context, List<String> tabList) {
    	// One params object is shared by every text view: 72 by 26 dp with 8 dp sides and 7 dp top
    	// and bottom, so each item is 88 dp wide.
    	RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(72.0f), DensityUtils.dpToPx(26.0f));
		textParams.leftMargin = DensityUtils.dpToPx(8.0f);
		textParams.rightMargin = DensityUtils.dpToPx(8.0f);
		textParams.topMargin = DensityUtils.dpToPx(7.0f);
		textParams.bottomMargin = DensityUtils.dpToPx(7.0f);
		for (int i = 0; i < tabList.size(); i++) {
			RelativeLayout item = new RelativeLayout(context);
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setText(tabList.get(i));
            textView.setTextSize(13);
            textView.setBackgroundDrawable(ShowSelfApp.getAppContext().getResources().getDrawable(R.drawable.selector_sub_tab_text_bg));
            // The click target is the wrapper, not the text.
            item.setOnClickListener(new HallTabClickListener(i));
            item.addView(textView, textParams);

            tabItems.add(item);
        }

		// Reports the index kept from earlier, letting the listener restore its state; the views
		// then show the same tab.
		if (listener != null) {
			listener.onTabRestored(selectedIndex);
		}
    }

    public View createView(Context context, ViewGroup container, List<String> tabList) {
        // Inflation happens only on the first call; later calls reuse rootView and ignore the
        // container argument.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.hall_tab_view, container, false);
            // AbsListView params let the root sit directly in a list, for example as a header row.
            rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.container = (LinearLayout) rootView.findViewById(R.id.ll_content);
        }

        this.container.removeAllViews();

        // tabItems is created lazily and reused, so the click listeners' indexes match its order.
        if (tabItems == null) {
            tabItems = new ArrayList<>();
        } else {
            tabItems.clear();
        }

        createTabs(context, tabList);

        // Items wrap their width and fill the container's height.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (View item : tabItems) {
            this.container.addView(item, itemParams);
        }

        rootView.postInvalidate();
        // The highlight goes back to the tab kept in selectedIndex, so it matches the selection
        // state.
        updateSelection(selectedIndex);

        return rootView;
    }

    public void setTabListener(HallTabListener callback) {
        this.listener = callback;
    }

    public interface HallTabListener {
    	public void onTabSelected(int position);

		public void onTabRestored(int selectedIndex);
    }
}
