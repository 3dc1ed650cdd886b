/*
 * Process-wide wrapper over the private "user" shared preferences, storing the resource-ready flag
 * and the version code it was recorded for. The instance is built once with double-checked locking
 * on a volatile field, and only the first caller's context is used.
 */
package com.media.resource;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
    private SharedPreferences prefs;
    private static volatile UserPrefs instance;

    private UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs(context);
                }
            }
        }
        return instance;
    }

    public int getVersionCode() {
        return prefs.getInt("versionCode", 0);
    }

    public void setVersionCode(int newVersion) {
        // apply writes to disk asynchronously, but reads through prefs see the new value at once.
        prefs.edit().putInt("versionCode", newVersion).apply();
    }

    public void setResourceReady(boolean ready) {
        prefs.edit().putBoolean("resource", ready).apply();
    }

    public boolean isResourceReady() {
        return prefs.getBoolean("resource", false);
    }
}
