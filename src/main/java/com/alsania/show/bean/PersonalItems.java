/*
 * Reads per-platform on/off switches for personal page items from configuration and holds
 * ItemType, whose keys name those switches. loadItems fills a shared static map from two
 * comma-separated constants when the map is empty, pairing keys and flags by position, and
 * isDisabled looks a key up in it.
 */
package com.alsania.show.bean;

import android.text.TextUtils;

import com.alsania.config.ResourceConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PersonalItems {

    /**
     * LinkedHashMap keeps entries in configuration order; a repeated key keeps the flag of its
     * last occurrence.
     */
    private static HashMap<String, String> items = new LinkedHashMap<String, String>();

    /**
     * Loads the switches once. If the config is missing or loading throws, the map stays empty and
     * loading is retried on every later call. The platform is the second dot-separated part of the
     * package name, so "com.alsania.x" gives "showself".
     */
    private static HashMap<String, String> loadItems() {
        if (items.size() == 0) {
            try {
                String packageName = Utils.getPackageInfo(ShowSelfApp.getInstance()).packageName;
                // A package name with no dot leaves split with one element, so [1] throws and the
                // catch leaves the map empty.
                String platform = packageName.split("\\.")[1];
                String keyName = "android.personal.items.keys." + platform;
                String enabledName = "android.personal.items.enabled." + platform;
                String keys = ResourceConfig.getConstant4(keyName);
                String enables = ResourceConfig.getConstant4(enabledName);
                if (!TextUtils.isEmpty(keys) && !TextUtils.isEmpty(enables)) {
                    String[] itemKeys = keys.split(",");
                    String[] itemEnables = enables.split(",");
                    // Keys or flags beyond the shorter list are dropped; for example keys "a,b,c"
                    // with flags "1,0" store a=1 and b=0 only.
                    int minimum = Math.min(itemKeys.length, itemEnables.length);
                    for (int i = 0; i < minimum; i++) {
                        items.put(itemKeys[i], itemEnables[i]);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Only an exact "0" counts as disabled; a key that is absent, a flag of "1", or one with
     * spaces such as " 0" counts as enabled.
     */
    public static boolean isDisabled(String itemKey) {
        return "0".equals(loadItems().get(itemKey));
    }

    /**
     * Several types share a key, such as VERIFY and LIVE_SPAN, so a lookup by key cannot tell them
     * apart.
     */
    public enum ItemType {
        VERIFY("idcards"),
        LIVE_SPAN("idcards"),
        MESSAGE("messages"),
        ARMY("armies"),
        LEVEL_USER("userlevles"),
        LEVEL_ANCHOR("anchorlevles"),
        MEDAL("medals"),
        VEHICLE("vehicles"),
        GUARD("guards"),
        CLOTH("clothes"),
        PRETTY_NUMBER("carnumbers"),
        VIP("vips"),
        MANAGER("roommanager"),
        COIN("coins"),
        DIAMOND("diamonds"),
        FLOWER_USER("flowers"),
        FLOWER_ANCHOR("flowers"),
        TRUE_LOVE_GROUP("fansgroup"),
        TRUE_LOVE_GROUP_MEMBER("fansgroup"),
        CONTRIBUTION("fans"),
        ALBUM("photoes");

        private String key;

        ItemType(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

}
