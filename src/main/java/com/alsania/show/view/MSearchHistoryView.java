/*
 * Shows recent search strings as tappable tags that flow left to right and wrap into rows. Tags
 * are placed by hand, through margins inside a RelativeLayout. remainWidth and rowTop act as a
 * cursor that addTag advances, and initSizes resets that cursor. Every change to the list clears
 * all children and re-adds each tag from the top-left. New searches go to the front of the list,
 * and addHistory then saves the list through PreferenceUtils.
 */
package com.alsania.show.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.Utils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MSearchHistoryView extends RelativeLayout {
    private Context context;
    private List<String> history;
    private int remainWidth;//行剩余的宽度
    private int contentWidth;//横向可用宽度
    private int rowTop;//行top值
    private int rowGap;//行间距
    private int rowHeight;//行高
    private int tagPadding;//标签单侧左右padding
    private int tagSpacing;//标签间隔
    private int maxHistory = 8;//最大存储历史数量
    private View.OnClickListener listener;

    public MSearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        history = new ArrayList<String>();
        // Horizontal room comes from the screen width minus 24dp, not from this view's measured
        // width, so the layout assumes the view spans the screen less that margin.
        contentWidth = Utils.getScreenWidth() - DensityUtils.dp2px(24.0F);
        initSizes();
    }

    /**
     * 初始化尺寸参数
     */
    private void initSizes() {
        // Moves the cursor back to the start of an empty first row; clearViews calls this before
        // every rebuild.
        remainWidth = contentWidth;
        rowTop = DensityUtils.dp2px(context, 14);
        rowGap = DensityUtils.dp2px(context, 12);
        rowHeight = DensityUtils.dp2px(context, 28);
        tagPadding = DensityUtils.dp2px(context, 8);
        tagSpacing = DensityUtils.dp2px(context, 10);
    }

    /**
     * 添加标签
     */
    private void addTag(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#414141"));
        tv.setTextSize(12);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setBackgroundResource(R.drawable.circle_search_room_input_bg);
        if (null != listener) {
            tv.setOnClickListener(listener);
        }
        // measure(0, 0) passes UNSPECIFIED in both dimensions, which gives the natural single-line
        // width. Padding isn't set yet at this point, which is why both paddings are added next.
        tv.measure(0, 0);
        int tagWidth = tv.getMeasuredWidth() + tagPadding * 2;
        // A tag wraps only when the current row already holds something, so a tag wider than a
        // whole row still lands on an empty row instead of wrapping forever.
        if (tagWidth > remainWidth && remainWidth != contentWidth) {
            rowTop += rowHeight + rowGap;
            remainWidth = contentWidth;
        }
        int occupiedWidth = tagWidth - tagPadding * 2;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
        // The left margin is the width already used on this row, and the top margin is the current
        // row's offset.
        params.setMargins(contentWidth - remainWidth, rowTop, 0, 0);
        tv.setPadding(tagPadding, 0, tagPadding, 0);
        addView(tv, params);
        // For a tag that fits, the two statements shrink the remaining width by the text width,
        // both paddings and the spacing. Example: with contentWidth 336, text 60, padding 8 and
        // spacing 10, the first tag sits at left 0 and leaves 336−60−16−10 = 250, so the next tag
        // starts at left 86.
        remainWidth = (occupiedWidth > remainWidth ? contentWidth : remainWidth) - occupiedWidth;
        remainWidth = remainWidth - tagSpacing - 2 * tagPadding;
    }

    /**
     * 添加所有标签
     */
    private void rebuildTags() {
        // Rebuilding from scratch keeps tag positions in step with the list order after every
        // change.
        clearViews();
        if (history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                addTag(history.get(i));
            }
        }
    }

    /**
     * 清空子控件
     */
    private void clearViews() {
        removeAllViews();
        initSizes();
    }

    /**
     * 清空历史
     */
    public void clearHistory() {
        // Clears only the views and the in-memory list; the saved history is left as it is.
        clearViews();
        history.clear();
        invalidate();
    }

    /**
     * 添加搜索内容到历史
     */
    public void addHistory(String history) {
        // The newest entry goes first. Adding the same text twice shows it twice, and once the
        // list passes maxHistory the oldest entry at the end is dropped before the list is shown
        // and saved.
        this.history.add(0, history);
        if (this.history.size() > maxHistory) {
            this.history.remove(this.history.size() - 1);
        }
        rebuildTags();
        PreferenceUtils.saveSearchHistory(this.history);
    }

    /**
     * 初始化数据
     */
    public void setData(List<String> data) {
        // Appends to whatever is already held, without trimming to maxHistory or saving.
        history.addAll(data);
        rebuildTags();
    }

    /**
     * The listener is attached when a tag is created, so tags built before this call get it only
     * at the next rebuild.
     */
    public void setMyOnclickListener(View.OnClickListener l) {
        listener = l;
    }
}
