/*
 * Lets an ImageSpan drawable serve several views through counted callbacks, and reports a frame
 * time used to pick which drawable drives redraws.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;

public interface SpanDrawable {

    public void addCallback(Drawable.Callback callback);

    public boolean isAnimationEnabled();

    public int getAnimationFrames();

    public void removeCallback(Drawable.Callback callback);
}
