/*
 * A gift grid that ignores touches in a top band as tall as the room_gift_tab_height dimension.
 * Events in that band are neither intercepted nor handled, while events below it go through
 * GridView's normal handling.
 */
package com.alsania.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.ui.ShowSelfApp;

public class RoomGiftGridView extends GridView {

    /**
     * Read once, when the class loads, from the application context rather than from the view's
     * own context.
     */
    private static final int giftTabHeight = (int) ShowSelfApp.getAppContext()
            .getResources().getDimension(R.dimen.room_gift_tab_height);

    public RoomGiftGridView(Context context) {
        super(context);
    }

    public RoomGiftGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        // The touch y is relative to this view, so a value of at most giftTabHeight falls inside
        // the top band.
        if (y <= giftTabHeight) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        if (y <= giftTabHeight) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

}
