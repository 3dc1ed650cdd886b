/*
 * Sets spanned text on a TextView and manages which view callback its ImageSpan drawables hold.
 * Each TextView gets one DrawableViewCallback and one DrawableSpanWatcher, cached in view tags.
 * Before new text is set, the callback is removed from the SpanDrawables in the old text so their
 * counts fall back. After setting, the callback goes to all drawables or only to the
 * fastest-animating SpanDrawable, and the watcher detaches drawables whose spans are later
 * removed.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.leisi.ui.R;

import java.lang.ref.WeakReference;

public class ImageSpanHelper {

    /**
     * 特定场景：避免多次调用{@link TextView#setText(CharSequence)}时，造成内存泄露问题
     */
    public static void setSpannableText(TextView view, CharSequence text) {
        setSpannableText(view, text, true);
    }

    /**
     * 特定场景：避免多次调用{@link TextView#setText(CharSequence)}时，多个{@link SpanDrawable}
     * 引用{@link DrawableViewCallback}，当移除播放列表时{@link DrawableViewCallback}的引用无法归零
     * needAnimation为false时，仅为每帧时长最短的那个SpanDrawable设置Callback
     *
     * @param needAnimation true为所有SpanDrawable设置Callback
     */
    public static void setSpannableText(TextView view, CharSequence text, boolean needAnimation) {
        setSpannableTextWithType(view, text, needAnimation, TextView.BufferType.SPANNABLE);
    }

    public static void setSpannableTextWithType(TextView view, CharSequence text, boolean needAnimation, TextView.BufferType type) {
        // Starts empty, so a failing getText leaves nothing to detach.
        CharSequence oldText = "";
        try {
            oldText = view.getText();
        } catch (ClassCastException e) {
            e.fillInStackTrace();
        }
        DrawableViewCallback callback = null;
        // Reused across calls so that the same callback instance is removed and added, which keeps
        // the SpanDrawable counts balanced.
        Object cb = view.getTag(R.id.drawable_callback_tag);
        if (cb != null && cb instanceof DrawableViewCallback) {
            callback = (DrawableViewCallback) cb;
            if (oldText instanceof Spannable) {
                // Each SpanDrawable drops one count for this view, matching the add from the
                // previous call; SpanDrawables that never got this callback ignore the removal.
                ImageSpan[] spans = ((Spannable) oldText).getSpans(0, oldText.length(), ImageSpan.class);
                for (ImageSpan s : spans) {
                    Drawable d = s.getDrawable();
                    if (d != null && d instanceof SpanDrawable) {
                        SpanDrawable spanDrawable = (SpanDrawable) d;
                        spanDrawable.removeCallback(callback);
                    }
                }
            }
        } else {
            // First call for this view, so there is nothing to detach yet.
            callback = new DrawableViewCallback(view);
            view.setTag(R.id.drawable_callback_tag, callback);
        }
        view.setText(text, type);
        // Read back because setText with a SPANNABLE buffer may copy the text, and the spans must
        // come from the view's own copy.
        text = view.getText();
        if (text instanceof Spannable) {
            final Spannable span = (Spannable) text;
            ImageSpan[] spans = span.getSpans(0, text.length(), ImageSpan.class);
            // Every SpanDrawable gets a counted callback, and every other drawable gets it as its
            // single callback. More than five SpanDrawables turn throttling on, which limits view
            // redraws.
            if (needAnimation) {
                int count = 0;
                for (ImageSpan s : spans) {
                    Drawable d = s.getDrawable();
                    if (d == null) {
                        continue;
                    }
                    if (d instanceof SpanDrawable) {
                        ((SpanDrawable) d).addCallback(callback);
                        count++;
                    } else {
                        d.setCallback(callback);
                    }
                }
                if (count > 5) {
                    callback.setThrottled(true);
                } else {
                    callback.setThrottled(false);
                }
            } else {
                // Only the enabled SpanDrawable with the smallest getAnimationFrames value gets
                // the callback, so the view repaints at the fastest rate among them. Example:
                // values 100, 60 and 80 select the 60 one. lastFrames 0 means nothing is chosen
                // yet, so a drawable that reports 0 is replaced by any later one.
                int lastFrames = 0;
                SpanDrawable lastDrawable = null;
                for (ImageSpan s : spans) {
                    Drawable d = s.getDrawable();
                    if (d == null) {
                        continue;
                    }
                    if (d instanceof SpanDrawable) {
                        SpanDrawable sd = (SpanDrawable) d;
                        if (sd.isAnimationEnabled()) {
                            if (lastFrames == 0 || lastFrames > sd.getAnimationFrames()) {
                                lastFrames = sd.getAnimationFrames();
                                lastDrawable = sd;
                            }
                        }
                    }
                }
                if (lastDrawable != null) {
                    lastDrawable.addCallback(callback);
                }
            }
            // One watcher per view, created with the callback from the first call, which is the
            // same instance the callback tag holds.
            Object watcher = view.getTag(R.id.span_watcher_tag);
            DrawableSpanWatcher spanWatcher = null;
            if (watcher != null && watcher instanceof DrawableSpanWatcher) {
                spanWatcher = (DrawableSpanWatcher) watcher;
            } else {
                spanWatcher = new DrawableSpanWatcher(callback);
                view.setTag(R.id.span_watcher_tag, spanWatcher);
            }
            // Spans the whole text inclusively so that spans anywhere are watched; SPAN_PRIORITY
            // places the watcher ahead of ordinary spans.
            span.setSpan(spanWatcher, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE | Spannable.SPAN_PRIORITY);
        }
        view.invalidate();
    }


    /**
     * Invalidates the TextView when a drawable updates, holding the view weakly so that drawables
     * outliving it do not keep it alive. When throttled, a call passes only if more than 40 ms
     * have gone by since the last pass. Example: after a pass at t, a call at t+30 is dropped and
     * one at t+50 passes.
     */
    public static class DrawableViewCallback implements Drawable.Callback {
        private WeakReference<TextView> viewRef;
        private boolean running = true;
        private long lastInvalidateTime;
        private boolean throttled = false;

        public DrawableViewCallback(TextView v) {
            viewRef = new WeakReference<>(v);
        }

        public void setThrottled(boolean throttled) {
            this.throttled = throttled;
        }

        @Override
        public void invalidateDrawable(Drawable d) {
            if (!running) {
                return;
            }
            TextView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (throttled) {
                long current = System.currentTimeMillis();
                if (current - lastInvalidateTime > 40) {
                    lastInvalidateTime = current;
                } else {
                    return;
                }
            }
            view.invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
        }

    }

}
