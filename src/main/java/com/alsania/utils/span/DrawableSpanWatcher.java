/*
 * Watches a Spannable and, when an ImageSpan is removed, detaches that span's drawable from the
 * view callback so the drawable stops holding the TextView. ImageSpanHelper creates one per
 * TextView and spans it over the whole text.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * 用于在Span被移除时，解除SpanDrawable对View的引用。
 */
public class DrawableSpanWatcher implements SpanWatcher {
    /**
     * The DrawableViewCallback cached on the same TextView by ImageSpanHelper; removal must pass
     * this instance for the counted removal to match.
     */
    private Drawable.Callback callback;

    public DrawableSpanWatcher(Drawable.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSpanAdded(Spannable text, Object what, int start, int end) {

    }

    @Override
    public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {

    }

    @Override
    public void onSpanRemoved(Spannable text, Object what, int start, int end) {
        // A SpanDrawable drops one count for this callback, while any other drawable has its
        // single callback cleared.
        if (what instanceof ImageSpan) {
            ImageSpan span = (ImageSpan) what;
            Drawable drawable = span.getDrawable();
            if (drawable instanceof SpanDrawable) {
                ((SpanDrawable) drawable).removeCallback(callback);
            } else if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    }
}
