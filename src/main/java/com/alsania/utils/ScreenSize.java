/*
 * Caches the display size in pixels in static fields, filling them on first read and again
 * whenever refreshScreenSize is called.
 */
package com.alsania.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alsania.ui.ShowSelfApp;

public class ScreenSize {
    private static int screenWidth;
    private static int screenHeight;
    static public void refreshScreenSize()
    {
        WindowManager wm = (WindowManager) ShowSelfApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, real metrics include the system decoration areas; older versions fall back
        // to the metrics of the app's area.
        if (Build.VERSION.SDK_INT >=17) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {

        // Zero means not yet measured, so the first read of either getter triggers a refresh.
        if(screenWidth==0)
            refreshScreenSize();
        return screenWidth;
    }


    public static int getScreenHeight() {
        if(screenHeight==0)
            refreshScreenSize();
        return screenHeight;
    }
}
