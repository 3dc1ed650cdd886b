/*
 * Keeps a stack of named header sets built from the "context" object of server replies and merges
 * them into the headers StatusInterceptor adds to every request. ApiObserver calls push with each
 * reply's text. On a login or loading screen, push clears the stack and starts a single set.
 * Otherwise it merges the new values into the top set when that set belongs to the current
 * activity, or else pushes a new set for that activity. All public methods are synchronized on the
 * class.
 */
package com.taltatec.request.header;

import android.text.TextUtils;

import com.taltatec.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按当前Activity维护由返回内容中context字段得到的请求header栈
 */

public class HeaderManager {


    private static ArrayList<HeaderSet> stack = new ArrayList<>();

    public synchronized static HashMap<String,String> collectHeaders() {
        // The LinkedHashMap keeps stack order, and later sets overwrite earlier ones, so for a key
        // found in several sets the value nearest the top wins.
        HashMap<String,String> headers = new LinkedHashMap<>();
        for (int i = 0; i < stack.size(); i++) {
            HeaderSet set = stack.get(i);

            Iterator iterator = set.getHeaders().entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                headers.put((String)entry.getKey(),(String)entry.getValue());
            }
        }

        return headers;
    }

    /**
     * Removes only the top set, and only when its name equals name. A matching set lower in the
     * stack stays.
     */
    public synchronized static void popIfMatches(String name) {
        if (stack.size() > 0 && top().getName().equals(name)) {
            stack.remove(stack.size() - 1);
        }
    }

    public synchronized static void push(String bodyStr) {
        try {
            // A reply with no context object, or one that is not JSON, leaves the stack unchanged.
            JSONObject contexts = new JSONObject(bodyStr).optJSONObject("context");
            if(contexts != null){
                HeaderSet set = null;
                if(HeaderManager.isLoginScreen()){
                    // On these screens all earlier sets are dropped, so the stack afterwards holds
                    // exactly this one set.
                    HeaderManager.stack.clear();
                    set = new HeaderSet();
                    set.setName("SampleApp");
                    HashMap<String,String> headers = new HashMap();
                    Iterator<String> iterator = contexts.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // Keys containing "CT-E" are never stored as headers.
                        if(key.contains("CT-E")){
                            continue;
                        }
                        headers.put(key,contexts.optString(key));
                    }
                    set.setHeaders(headers);
                }else {
                    String activityName = HeaderManager.currentActivityName();
                    // With no current activity name, nothing is pushed.
                    if (!TextUtils.isEmpty(activityName)) {
                        HeaderSet lastHeaderSet = HeaderManager.top();
                        // The top set is popped here and re-added below, so new keys merge into
                        // the old ones. For example, top {a:1,b:2} plus context {b:3} becomes
                        // {a:1,b:3}.
                        if (lastHeaderSet != null && lastHeaderSet.getName().equals(activityName)) {
                            HeaderManager.popIfMatches(activityName);
                            set = lastHeaderSet;
                        }
                        if (set == null) {
                            set = new HeaderSet();
                        }
                        HashMap<String, String> headers = set.getHeaders();
                        if (headers == null) {
                            headers = new HashMap<>();
                        }
                        Iterator<String> iterator = contexts.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            if (key.contains("CT-E")) {
                                continue;
                            }
                            headers.put(key, contexts.optString(key));
                        }
                        set.setName(activityName);
                        set.setHeaders(headers);
                    }
                }
                if(set != null){
                    HeaderManager.stack.add(set);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean isLoginScreen(){
        // True only when the current activity name is known and contains LoginListActivity or
        // LoadingActivity.
        return !(App.getInstance().getCurrentActivityName() == null ||
                (!App.getInstance().getCurrentActivityName().contains("LoginListActivity") &&
                !App.getInstance().getCurrentActivityName().contains("LoadingActivity")));
    }

    private static HeaderSet top() {
        int count = stack.size();
        if (count > 0) {
            return stack.get(count - 1);
        }
        return null;
    }

    private static String currentActivityName() {
        return App.getInstance().getCurrentActivityName();
    }
}
