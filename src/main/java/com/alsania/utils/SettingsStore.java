package com.alsania.utils;

/**
 * The saved user and app settings (PreferenceUtils) under the name the request layer uses.
 */
public class SettingsStore extends PreferenceUtils {
}
