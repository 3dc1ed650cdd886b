/*
 * Lets one animated GIF drawable drive several views at once. The first addCallback installs an
 * internal forwarder as the drawable's own callback, and the forwarder relays each invalidation to
 * every registered callback. Callbacks are counted per instance in a WeakHashMap. A callback added
 * several times leaves only after as many removals, and a garbage-collected callback drops out by
 * itself.
 */
package com.alsania.utils.span;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.WeakHashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 在GifDrawable的基础上，可支持绘制多个Callback。
 */

public class GifCallbackDrawable extends GifDrawable implements Drawable.Callback, SpanDrawable {


    /**
     * Null until the first addCallback; keys are held weakly and values are add counts. Example:
     * adding A twice and removing A once leaves A with count 1.
     */
    private WeakHashMap<Drawable.Callback, Integer> callbacks;

    public GifCallbackDrawable(String filepath) throws IOException {
        super(filepath);
    }


    private boolean hasCallback(Drawable.Callback callback) {
        return callbacks != null && callbacks.containsKey(callback);
    }

    /**
     * Set as the real Drawable callback so GifDrawable's invalidations reach all registered
     * callbacks.
     */
    private CallbackForwarder callbackForwarder = new CallbackForwarder();

    @Override
    public void addCallback(Drawable.Callback callback) {
        if (callbacks == null) {
            callbacks = new WeakHashMap<>();
            setCallback(callbackForwarder);
        }
        if (!hasCallback(callback)) {
            callbacks.put(callback, 1);
        } else {
            int count = callbacks.get(callback);
            callbacks.put(callback, count + 1);
        }
    }

    @Override
    public boolean isAnimationEnabled() {
        return true;
    }

    @Override
    public int getAnimationFrames() {
        // Duration divided by the number of frames: the mean frame time, used to pick the drawable
        // that redraws most often.
        return getDuration() / getNumberOfFrames();
    }

    /**
     * Ignores callbacks that were never added; the forwarder stays installed even after the map
     * becomes empty.
     */
    @Override
    public void removeCallback(Drawable.Callback callback) {
        if (callbacks == null) {
            return;
        }
        if (hasCallback(callback)) {
            int count = callbacks.get(callback);
            if (count <= 1) {
                callbacks.remove(callback);
            } else {
                callbacks.put(callback, count - 1);
            }
        }
    }

    /**
     * Relays to every registered callback when this object is itself used as another drawable's
     * callback.
     */
    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (callbacks != null) {
            for (Drawable.Callback callback : callbacks.keySet()) {
                callback.invalidateDrawable(drawable);
            }
        }
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
    }

    /**
     * Scheduling requests are dropped, so only invalidation reaches the registered callbacks.
     */
    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {

    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {

    }

    class CallbackForwarder implements Callback {

        @Override
        public void invalidateDrawable(Drawable who) {
            if (callbacks != null) {
                for (Callback callback : callbacks.keySet()) {
                    callback.invalidateDrawable(who);
                }
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    }

}
