/*
 * Keeps a process-wide stack of named string maps, one per screen, filled from the "context"
 * object of server responses and merged into request headers. pushJsonContext and pushContext add
 * or refresh the top entry, named after the top activity's class name. popContext removes the top
 * only on a name match. getMergedContext flattens the stack for BaseHttpRequest. Stack access goes
 * through synchronized static methods, and the private helpers run under that lock.
 */
package com.alsania.context;

import android.text.TextUtils;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.login.LoginListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContextStack {
    /**
     * Bottom-to-top order, so the last element is the top.
     */
    private static ArrayList<ContextEntry> stack = new ArrayList<ContextEntry>();

    /**
     * Walks bottom to top, so a key in a higher entry replaces the same key from a lower one. For
     * example, bottom {a:1,b:2} and top {b:3} give {a:1,b:3}. Null slots are skipped, and an empty
     * stack gives an empty map.
     */
    public synchronized static HashMap<String, String> getMergedContext() {
        LinkedHashMap<String, String> mergedValues = new LinkedHashMap<String, String>();

        for (int i = 0; i < stack.size(); ++i) {
            if (stack.get(i) != null) {
                for (Map.Entry<String, String> entry : stack.get(i).getValues()
                        .entrySet()) {
                    mergedValues.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return mergedValues;
    }

    /**
     * Copies the "context" object into a new map, turning each value into a string with optString.
     * Null input or a missing "context" yields an empty map, and the stack is not touched.
     */
    public static HashMap<String, String> parseContext(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (json != null) {
            JSONObject contextJson = json.optJSONObject("context");
            if (contextJson != null) {
                for (Iterator<String> i = contextJson.keys(); i.hasNext(); ) {
                    String key = i.next();
                    map.put(key, contextJson.optString(key));
                }
            }
        }

        return map;
    }

    /**
     * Removes the top entry only when its name equals the given name, so a pop for another screen
     * changes nothing. On an empty stack it does nothing.
     */
    public synchronized static void popContext(String name) {
        if (stack.size() > 0) {
            if (topContext().getName().equals(name)) {
                stack.remove(stack.size() - 1);
            }
        }
    }

    /**
     * Does nothing when no activity is open or items is null; otherwise the values are stored
     * under the context argument as name.
     */
    public synchronized static void pushContext(HashMap<String, String> items,
                                                String context) {
        ContextEntry entry = null;
        String context1 = topActivityName();
        if(TextUtils.isEmpty(context1) || items == null){
            return;
        }
        // Reuse the top entry when it already belongs to this context
        if (((entry = topContext()) != null) && (entry.getName().equals(context))) {
            // The names match, so this removes the top entry. The same object is refilled below
            // and pushed back, keeping old keys unless items overwrite them.
            popContext(context);
        } else {
            entry = new ContextEntry();
        }

        HashMap<String, String> map;
        if ((map = entry.getValues()) == null) {
            map = new HashMap<String, String>();
        }

        for (Map.Entry<String, String> e : items.entrySet()) {
            map.put(e.getKey(), e.getValue());
        }

        entry.setValues(map);
        entry.setName(context);
        stack.add(entry);
    }

    public static synchronized void pushJsonContext(String json) {
        try {
            // Only the nested "context" object is used. Null or malformed JSON throws and is
            // caught below, leaving the stack unchanged.
            JSONObject jsonObject = new JSONObject(json).optJSONObject("context");
            if (jsonObject != null) {
                ContextEntry entry = null;
                if (isOnLoginScreen()) {
                    // Login and loading screens start the stack over
                    stack.clear();
                    entry = new ContextEntry();
                    entry.setName("ShowselfApp");

                    HashMap<String, String> map = new HashMap<>();
                    for (Iterator<String> i = jsonObject.keys(); i.hasNext(); ) {
                        String key = i.next();
                        // Keys containing "CT-E" are never copied into the stack.
                        if (!key.contains("CT-E")) {
                            map.put(key, jsonObject.optString(key));
                        }
                    }

                    entry.setValues(map);
                } else {
                    // With no open activity the name is empty and nothing is pushed.
                    String context = topActivityName();
                    if(!TextUtils.isEmpty(context)){
                        boolean sameScreen = false;
                        // Reuse the top entry when it belongs to the current screen

                        ContextEntry top = topContext();
                        if (top != null) {
                            sameScreen = top.getName().equals(context);
                        }

                        if (sameScreen) {
                            // Removing and re-adding the same entry keeps one entry per screen on
                            // top while merging new keys into old ones.
                            popContext(context);
                            entry = top;
                        }

                        if (entry == null) {
                            entry = new ContextEntry();
                        }

                        HashMap<String, String> map;
                        if ((map = entry.getValues()) == null) {
                            map = new HashMap<>();
                        }

                        for (Iterator<String> i = jsonObject.keys(); i.hasNext(); ) {
                            String key = i.next();
                            if (!key.contains("CT-E")) {
                                map.put(key, jsonObject.optString(key));
                            }
                        }

                        entry.setName(context);
                        entry.setValues(map);
                    }
                }

                if (entry != null) {
                    stack.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the last activity in BaseActivity.activityList is a LoginListActivity or a
     * LoadingActivity.
     */
    private static boolean isOnLoginScreen() {
        return BaseActivity.activityList != null
                && BaseActivity.activityList.size() > 0
                && (BaseActivity.activityList.get(BaseActivity.activityList.size() - 1) instanceof LoginListActivity
                || BaseActivity.activityList.get(BaseActivity.activityList.size() - 1) instanceof LoadingActivity);
    }

    private static ContextEntry topContext() {
        if (stack.size() > 0) {
            return stack.get(stack.size() - 1);
        }
        return null;
    }

    /**
     * Returns the fully qualified class name of the last activity, or null when the list is null
     * or empty.
     */
    private static String topActivityName() {
        if (BaseActivity.activityList != null && BaseActivity.activityList.size() > 0) {
            return BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName();
        }
        return null;
    }

}
