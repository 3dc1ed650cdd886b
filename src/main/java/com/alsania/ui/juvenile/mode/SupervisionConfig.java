/*
 * Reads supervision settings from the constants table of ResourceConfig by key. Integer settings
 * go through one parser that falls back to 0. The enable flag and the email text are read as
 * strings.
 */
package com.alsania.ui.juvenile.mode;

import android.app.Activity;
import android.text.TextUtils;

import com.alsania.config.ResourceConfig;
import com.alsania.utils.PreferenceUtils;
import com.taltatec.R;

/**
 * Description : 青少年模式相关常量配置
 * PackageName : com.alsania.ui.juvenile.mode
 */
public class SupervisionConfig {

    /**
     * Empty, whitespace-only or non-numeric values give 0, and " 22 " gives 22. Callers cannot
     * tell a missing setting from a configured zero.
     */
    private static int getIntConstant(String key) {
        String value = ResourceConfig.lookupString("constants", "key", key, "value");
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            value = value.trim();
            if (TextUtils.isEmpty(value)) {
                return 0;
            } else {
                try {
                    return Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
    }


    /**
     * 获取监护邮件说明文字
     */
    public static String getSupervisionEmail(Activity activity) {
        String value = ResourceConfig.lookupString("constants", "key", "user.supervision.email.text", "value");
        if (!TextUtils.isEmpty(value)) {
            // The {showid} placeholder is replaced literally. replaceAll treats its first argument
            // as a regex and puts the app name in place of each match. A null or empty value is
            // returned unchanged.
            value = value.replace("{showid}", "" + PreferenceUtils.loadUser(activity).getShowId());
            value = value.replaceAll("红人直播", activity.getString(R.string.app_name));
        }
        return value;
    }

    /**
     * 是否开启青少年模式功能设置
     */
    public static boolean isSupervisionEnabled() {
        String value = ResourceConfig.lookupString("constants", "key", "user.supervision.enable", "value");
        // Only the exact string "true" enables the feature. "TRUE", a missing value or null all
        // give false.
        return "true".equals(value);
    }


    public static int getTagId() {
        return getIntConstant("user.supervision.tag.id");
    }

    public static int getMinCredit() {
        return getIntConstant("user.supervision.min.credit");
    }

    public static int getFirstHour() {
        return getIntConstant("user.supervision.first.hour");
    }

    public static int getLastHour() {
        return getIntConstant("user.supervision.last.hour");
    }

    public static int getMaxMinutes() {
        return getIntConstant("user.supervision.max.mins");
    }
}
