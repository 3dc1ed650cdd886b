/*
 * A Gallery that logs each fling's velocities and each scroll's distances under the tag
 * "HotShowGallery", then leaves the gesture to the standard Gallery handling unchanged.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.alsania.utils.AppLog;

public class HotShowGallery extends Gallery {

    public HotShowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HotShowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The log line is written before the super call, so every fling is recorded; the return
        // value is the Gallery's own.
        AppLog.logInfo("HotShowGallery", "velocityX = " + velocityX + "  velocityY = " + velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Runs many times during one drag, with the distance moved since the previous scroll
        // event.
        AppLog.logInfo("HotShowGallery", "distanceX = " + distanceX + "   distanceY = " + distanceY);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }


}
