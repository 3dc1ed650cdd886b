/*
 * ListView that intercepts touch events only when the base ListView would and a gesture detector
 * judges the motion to be a mostly vertical scroll, which leaves horizontal drags to its children.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView {

    private GestureDetector gestureDetector;// 手势监听器

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(new ScrollGestureListener());
        setFadingEdgeLength(0);// 设置衰减距离为0
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the detector sees only events that the base class already
        // wants to intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int direction = distanceY > 0 ? 1 : (distanceY == 0 ? 0 : -1);
            // Vertical motion wins ties. With dx 3 and dy 5 it returns true, with dx 5 and dy 3 it
            // returns false, and equal distances count as vertical.
            return Math.abs(distanceY) >= Math.abs(distanceX);
        }

    }
}
