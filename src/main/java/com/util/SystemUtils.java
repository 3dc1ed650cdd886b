/*
 * Checks device and app state through Android system services: network availability, attached USB
 * audio devices, running services, and whether a Context can still be used. It also rate-limits
 * repeated user actions. The tap, swipe and refresh checks each keep the time of their previous
 * call in a static field and overwrite it on every call, so each call both tests the window and
 * restarts it. wasSwipeRecently only reads those timestamps.
 */
package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.BeautyManager;

import java.util.List;
import java.util.Map;

public class SystemUtils {

    /**
     * 查看当前网络是否可用
     */
    public static Boolean isNetworkAvailable(Context context) {
        Context myContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) myContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no ConnectivityManager, no active network, or an active
        // network that reports itself as unavailable.
        if (cm == null) {
            return false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检测是否有外设插入
     */
    public static boolean isUsbAudioConnected() {
        boolean uac = false;
        UsbManager usbMgr = (UsbManager) BeautyManager.getInstance().getContext().getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> devMap = usbMgr.getDeviceList();
        for (Map.Entry<String, UsbDevice> entry : devMap.entrySet()) {
            // 声卡
            UsbDevice dev = entry.getValue();
            // UsbConfiguration exists only from Lollipop, so older devices always report false.
            if (dev != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int j = 0; j < dev.getConfigurationCount(); j++) {
                    UsbConfiguration config = dev.getConfiguration(j);
                    if (config != null) {
                        for (int k = 0; k < config.getInterfaceCount(); k++) {
                            UsbInterface usbInterface = config.getInterface(k);
                            if (usbInterface != null) {
                                if (UsbConstants.USB_CLASS_AUDIO == usbInterface.getInterfaceClass()) {
                                    uac = true;
                                    // This break leaves only the interface loop and the other
                                    // devices are still scanned, but uac is never reset, so the
                                    // result stays true.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return uac;
    }

    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        // An empty list returns false. Otherwise a service matches when its fully qualified class
        // name equals className.
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++){
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    private static long lastTapTime = 0;
    private static long lastSwipeTime;
    private static long lastRefreshTime;

    /**
     * The first call compares against 0, so delta is the full epoch time and the result is false.
     * For calls at t=1000 and t=1300, delta is 300, which is under 400, so the result is true. A
     * further call at t=1800 gives 500 and returns false.
     */
    public static boolean isTapTooFast() {
        long now = System.currentTimeMillis();
        long delta = now - lastTapTime;
        lastTapTime = now;
        return delta < 400;
    }

    /**
     * 检查 Context 是否可用
     *
     * @param context 可为 Activity 或 Service
     */
    public static boolean isContextValid(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                // isDestroyed exists only from API 17, so below that an Activity is judged only by
                // isFinishing and isRestricted.
                return !(((Activity) context).isFinishing() || ((Activity) context).isRestricted() || Build.VERSION.SDK_INT >= 17 && ((Activity) context).isDestroyed());
            } else if (context instanceof Service) {
                // A Service counts as valid only while isServiceRunning finds its own class name.
                // Any other non-null Context, such as an Application, is treated as valid.
                return isServiceRunning(context, context.getClass().getName());
            }
            return true;
        }
        return false;
    }

    /**
     * Works like isTapTooFast, but with a 1000 ms window.
     */
    public static boolean isSwipeTooFast() {
        long now = System.currentTimeMillis();
        long delta = now - lastSwipeTime;
        lastSwipeTime = now;
        return delta < 1000;
    }

    /**
     * Has its own timestamp, so checking a refresh does not reset the swipe window.
     */
    public static boolean isRefreshTooFast() {
        long now = System.currentTimeMillis();
        long delta = now - lastRefreshTime;
        lastRefreshTime = now;
        return delta < 1000;
    }

    /**
     * Returns false until both isSwipeTooFast and isRefreshTooFast have been called at least once.
     * After that it returns true while the last swipe check is under 1000 ms old. For example, a
     * swipe check at t=5000 makes a call at t=5600 return true and one at t=6200 return false.
     */
    public static boolean wasSwipeRecently() {
        if (lastSwipeTime == 0) {
            return false;
        }

        if (lastRefreshTime == 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        return now - lastSwipeTime < 1000;
    }
}
