/*
 * Runs a Runnable on the Android main thread after a delay in milliseconds, through one shared
 * Handler.
 */
package com.alsania.show.utils.download.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable r, long delayMills) {
        mainHandler.postDelayed(r, delayMills);
    }
}
