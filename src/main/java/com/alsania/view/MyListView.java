/*
 * A ListView that reports mostly horizontal drags to an OnMyScrollListener and does not intercept
 * them, so the touches stay with its children. Other gestures go to the normal ListView intercept
 * logic.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class MyListView extends ListView {

    private int touchSlop;
    private int downX;
    private int downY;
    private OnMyScrollListener scrollListener;

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float dx;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                dx = downX - currentX;
                // isLeft is true when the finger is now to the right of where it went down.
                boolean isLeft = dx < 0;
                // A move counts once its horizontal distance passes the touch slop and the
                // vertical/horizontal ratio stays below 0.7; the slop test runs first, so the
                // divisor is never zero. For example, down at (100, 50) and now at (150, 70) give
                // dx -50 and ratio 0.4, so onScroll(true) is called. The listener is called on
                // every qualifying move and must be set before touches arrive.
                if ((int) Math.abs(downX - currentX) > touchSlop && Math.abs(downY - currentY) / Math.abs(downX - currentX) < 0.7) {
                    scrollListener.onScroll(isLeft);
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setOnMyScrollListener(OnMyScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public static interface OnMyScrollListener {
        public void onScroll(boolean isLeft);
    }
}
