/*
 * A ViewPager whose gesture interception can be switched off: after setmNoFocus(true),
 * onInterceptTouchEvent always returns false, so touches pass to child views instead of being
 * taken over for paging.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class APSTSViewPager extends ViewPager {

    private boolean noFocus = false;

    public APSTSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APSTSViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
        if (noFocus) {
            return false;
        } else {
            return super.onInterceptTouchEvent(evt);
        }
    }

    public void setmNoFocus(boolean noFocus) {
        this.noFocus = noFocus;
    }


}
