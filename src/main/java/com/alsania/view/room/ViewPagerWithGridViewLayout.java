/*
 * A RelativeLayout subclass that adds no behaviour. Both constructors pass straight to the parent
 * and require an AttributeSet, as when inflated from XML.
 */
package com.alsania.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ViewPagerWithGridViewLayout extends RelativeLayout {
    public ViewPagerWithGridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerWithGridViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
