/*
 * Stores per-user daily records in the private "juvenile" SharedPreferences file: the accumulated
 * usage period and the dates of the last enter dialog and the last period reset. A new day is
 * found by comparing a stored yyyy-MM-dd string with today's. getPeriod zeroes the period when the
 * day changes, so addToPeriod always adds into today's total. Writes use commit, which saves
 * before returning.
 */
package com.alsania.ui.juvenile.mode;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsania.ui.ShowSelfApp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description : 青少年模式时长计时相关
 * PackageName : com.alsania.ui.juvenile.mode
 */
public class SupervisionRecords {
    /**
     * Formats the device's local date. A day starts at local midnight.
     */
    private static String today() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 累计时间
     */
    public static void addToPeriod(int showId, int period){
        // Reading through getPeriod rolls the total over first. For example, 30 stored from
        // yesterday plus 5 added today gives 5, not 35.
        int allPeriod= getPeriod(showId);
        allPeriod+=period;
        savePeriod(showId,allPeriod);
    }

    private static void saveEnterDialogDate(int showId,String date){
        SharedPreferences.Editor editor = ShowSelfApp.getAppContext().getApplicationContext()
                .getSharedPreferences("juvenile", Context.MODE_PRIVATE).edit();
        editor.putString("enter_juvenile_dialog_"+showId, date);
        editor.commit();
    }
    /**
     * This check has a side effect. The first call of a day returns false and records today, and
     * later calls that day return true.
     */
    public static boolean hasEnterDialogShownToday(int showId) {
        String localDate = getEnterDialogDate(showId);
        if (today().equals(localDate)) {
            return true;
        } else {
            saveEnterDialogDate(showId,today());
            return false;
        }
    }

    /**
     * 获取青少年模式使用记录时间
     */
    public static int getPeriod(int showId) {
        // The time_limit_dialog_ key serves as the day marker for the period. When it is stale,
        // the marker is moved to today and the period is zeroed before it is read.
        String localDate = getTimeLimitDialogDate(showId);
        if (!today().equals(localDate)) {
            saveTimeLimitDialogDate(showId,today());
            savePeriod(showId,0);
        }
        return getStoredPeriod(showId);
    }


    private static void savePeriod(int showId,int period) {
        SharedPreferences.Editor editor = ShowSelfApp.getAppContext().getApplicationContext()
                .getSharedPreferences("juvenile", Context.MODE_PRIVATE).edit();
        editor.putInt("juvenile_period_"+showId, period);
        editor.commit();
    }



    private static void saveTimeLimitDialogDate(int showId,String date) {
        SharedPreferences.Editor editor = ShowSelfApp.getAppContext().getApplicationContext()
                .getSharedPreferences("juvenile", Context.MODE_PRIVATE).edit();
        editor.putString("time_limit_dialog_"+showId, date);
        editor.commit();
    }

    /**
     * Sets only the period to 0. The day marker is left as it is.
     */
    public static void resetPeriod(int showId) {
        savePeriod(showId,0);
    }

    private static String getEnterDialogDate(int showId) {
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext()
                .getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return sp.getString("enter_juvenile_dialog_"+showId, "");
    }

    private static String getTimeLimitDialogDate(int showId) {
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext()
                .getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        return sp.getString("time_limit_dialog_"+showId, "");
    }

    private static int getStoredPeriod(int showId) {
        SharedPreferences sp = ShowSelfApp.getAppContext().getApplicationContext()
                .getSharedPreferences("juvenile", Context.MODE_PRIVATE);
        // A user with no stored period reads as 0.
        return sp.getInt("juvenile_period_"+showId, 0);
    }

}
