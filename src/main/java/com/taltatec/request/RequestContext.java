/*
 * Static holder for the app context, read from App once when the class loads, and for a shared,
 * mutable parameter map.
 */
package com.taltatec.request;

import android.content.Context;

import com.taltatec.App;

import java.util.HashMap;
import java.util.Map;

public class RequestContext {

    public static Context context = App.getInstance().getContext();

    public static Map<String,Object> params = new HashMap<>();


}
