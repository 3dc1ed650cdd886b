/*
 * Derives pixel sizes for the beauty panel from the display metrics of the BeautyManager context.
 * Either screen getter reads the default display once and caches both width and height in static
 * fields. After that, every size here, including getItemHeight's own cache, is based on that first
 * measurement even if the display changes. A cached 0 means "not measured yet".
 */
package com.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.BeautyManager;

public class ScreenUtils {
    private static int cachedItemHeight = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    public static int bannerWidth = 0;
    public static int bannerHeight = 0;

    public static int getItemHeight() {
        if (cachedItemHeight == 0) {
            // Scales a 720x1280 layout to the real width, then takes a fixed fraction of it. For
            // example, a width of 1080 gives 1080/720*1280 = 1920, and 1920*0.108333334 truncates
            // to 208.
            float itemHeight = getScreenWidth() * 1.0f / 720.0f * 1280;
            cachedItemHeight = (int) (itemHeight * 0.108333334f);
        }
        return cachedItemHeight;
    }

    public static int dipToPx(float dipValue) {
        Context context = BeautyManager.getInstance().getContext();
        return convertDipToPx(context, dipValue);
    }

    public static int convertDipToPx(Context ctx, float dipValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getSplitPanelWidth() {
        int width;
        // For a screen width of 1080, the half-height branch gives 1920/2 = 960, and the other
        // branch gives 1080/4*3 = 810.
        if (BeautyManager.getInstance().halfHeightPanel) {
            // 16:9 高度的一半
            width = getNineSixteenHeight() / 2;
        } else {
            // 3/4屏宽
            width = (int) ((float) getScreenWidth() / 4 * 3);
        }

        return width;
    }

    public static int getNineSixteenHeight() {
        // Integer arithmetic multiplies before dividing, so 1080 gives 1080*16/9 = 1920 exactly;
        // other widths are truncated.
        return getScreenWidth() * 16 / 9;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) BeautyManager.getInstance().getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Both fields are filled here, so a later getScreenHeight call does not query the
            // display again.
            ScreenUtils.screenWidth = outMetrics.widthPixels;
            ScreenUtils.screenHeight = outMetrics.heightPixels;
        }
        return ScreenUtils.screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) BeautyManager.getInstance().getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            ScreenUtils.screenHeight = outMetrics.heightPixels;
            ScreenUtils.screenWidth = outMetrics.widthPixels;
        }
        return ScreenUtils.screenHeight;
    }
}
