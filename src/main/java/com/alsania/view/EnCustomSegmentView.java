/*
 * Builds a horizontal row of equal-width text items from a title array, each tagged with its own
 * index, and keeps exactly one item selected. setItems rebuilds the whole row and must run before
 * setCurrentSelectIndex or setTitleSelected, because all three find items by that index tag. The
 * item for selectedIndex has the selected state and white text, and every other item uses
 * PathConfig.errorCode as its text color. Clicks move the selection and then notify the listener.
 * The two programmatic setters move it without notifying anyone.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PathConfig;

/**
 * 分段选择控件
 */
public class EnCustomSegmentView extends LinearLayout {
    /**
     * Holds the titles from the last accepted setItems call. Calls that were rejected leave it
     * unchanged.
     */
    private String[] titles;
    private OnSegmentSelectListener segmentListener;
    /**
     * Holds both the position of the current item and the tag used to find its TextView.
     */
    private int selectedIndex;
    
    public EnCustomSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.setOrientation(HORIZONTAL);
    }
    
    /**
     * Returns the left background for 0 or any unmatched value, the middle one for 1 and the right
     * one for 2. With three titles, items 0, 1 and 2 get left, middle and right. With two titles,
     * the items get only left and right.
     */
    private StateListDrawable createItemDrawable(int tag) {
        int select = R.drawable.top_item_left_select;
        int selectDefault = R.drawable.top_item_left_deselect;
        switch (tag) {
        case 1: // 中间
            select = R.drawable.top_item_middle_select;
            selectDefault = R.drawable.top_item_middle_deselect;
            break;
        case 2: // 右边
            select = R.drawable.top_item_right_select;
            selectDefault = R.drawable.top_item_right_deselect;
            break;
        }
        return createStateDrawable(select, selectDefault);
    }

    /**
     * The states are matched in the order they are added, so the empty state set has to come last.
     * It matches everything, and added first it would hide the pressed, focused and selected
     * looks.
     */
    private StateListDrawable createStateDrawable(int select, int selectDefault) {
        StateListDrawable drawableSelect = new StateListDrawable();
        drawableSelect.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(select));
        drawableSelect.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(select));
        drawableSelect.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(select));
        drawableSelect.addState(new int[]{}, getResources().getDrawable(selectDefault));
        return drawableSelect;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the boxed index set in setItems, and findViewWithTag finds items by
            // equals, so the unboxed int is boxed again for each lookup.
            int index = (Integer) v.getTag();
            // Tapping the item that is already selected does nothing and fires no callback.
            if (index == selectedIndex) return;
            
            TextView cur = (TextView) findViewWithTag(selectedIndex);
            cur.setSelected(false);
            cur.setTextColor(PathConfig.errorCode);
            
            cur = (TextView) findViewWithTag(index);
            cur.setSelected(true);
            cur.setTextColor(Color.WHITE);
            selectedIndex = index;

            // The listener runs after selectedIndex is updated, so it sees the new selection.
            if (segmentListener != null) {
                segmentListener.onSegmentSelected(selectedIndex);
            }
        }
    };
    
    /**
     * Calls with null or fewer than two titles are ignored entirely, and the existing row stays as
     * it is. A selectedIndex outside the range selects item 0. The initial selection does not fire
     * the listener.
     */
    public void setItems(String[] titles, OnSegmentSelectListener listener, int selectedIndex) {
        if (null == titles || titles.length < 2) {
            return;
        }
        
        this.titles = titles;
        segmentListener = listener;
        
        // 清空
        this.removeAllViews();
        
        // Fewer than four titles get 15dp of horizontal padding and more get 2dp. For example,
        // three titles get 15dp and five titles get 2dp, which leaves room for the text when the
        // items are narrower.
        int padding = this.titles.length < 4 ? DensityUtils.dip2px(getContext(), 15f) : DensityUtils.dip2px(getContext(),2f);
        int paddingVer = DensityUtils.dip2px(getContext(), 6f);

        // A width of 0 with a weight of 1 splits the row evenly among all items. One params object
        // is shared by every child.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        llp.weight = 1;
        
        for (int i = 0; i < this.titles.length; ++i) {
            StateListDrawable drawable = null;
            if (i == 0)
                drawable = createItemDrawable(0);
            else if (i == this.titles.length - 1)
                drawable = createItemDrawable(2);
            else {
                drawable = createItemDrawable(1);
            }
            
            TextView view = new TextView(getContext());
            view.setTextColor(PathConfig.errorCode);
            view.setTag(i);
            view.setGravity(Gravity.CENTER);
            
            view.setOnClickListener(itemClickListener);
            view.setBackgroundDrawable(drawable);
            view.setText(this.titles[i]);
            // The 14dp size is converted to pixels first, so the unit is set to PX to avoid
            // scaling it twice.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(ShowSelfApp.getInstance().getApplicationContext(), 14f));
            view.setSingleLine(true);
            view.setSelected(false);
            view.setPadding(padding, paddingVer, padding, paddingVer);
            addView(view, i, llp);
        }
        
        // 默认选中
        if (selectedIndex >= 0 && selectedIndex < this.titles.length) {
            this.selectedIndex = selectedIndex;
        } else {
            this.selectedIndex = 0;
        }
        TextView sel = (TextView) findViewWithTag(this.selectedIndex);
        sel.setSelected(true);
        sel.setTextColor(Color.WHITE);
    }

    /**
     * 设置当前选中的位置
     *
     * @param index 当前选中按钮位置
     */
    public void setCurrentSelectIndex(int index) {
        // Moves the selection quietly, without calling the listener. The index must be the tag of
        // an item created by setItems.
        if (index == selectedIndex) return;
        TextView cur = (TextView) findViewWithTag(selectedIndex);
        cur.setSelected(false);
        cur.setTextColor(PathConfig.errorCode);
        cur = (TextView) findViewWithTag(index);
        cur.setSelected(true);
        cur.setTextColor(Color.WHITE);
        selectedIndex = index;
    }

    /**
     * Works the same as setCurrentSelectIndex and also skips the listener.
     */
    public void setTitleSelected(int index) {
        if (index == selectedIndex) return;
        TextView cur = (TextView) findViewWithTag(selectedIndex);
        cur.setSelected(false);
        cur.setTextColor(PathConfig.errorCode);
        cur = (TextView) findViewWithTag(index);
        cur.setSelected(true);
        cur.setTextColor(Color.WHITE);
        selectedIndex = index;
    }

    /**
     * Only user clicks trigger this callback, and it receives the newly selected index.
     */
    public interface OnSegmentSelectListener {
        void onSegmentSelected(int index);
    }

}
