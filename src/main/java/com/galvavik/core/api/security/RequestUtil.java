/*
 * Concatenates the app id, the method (left out when null) and the path with no separators. The
 * parameters follow in key order as key=value, the first after "?" and the rest after "&", with
 * their values as given and not encoded.
 */
package com.galvavik.core.api.security;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text a request is signed over: app id, method and path, then the query parameters
 * sorted by name, so that the same request always gives the same text.
 */
public class RequestUtil {

    public enum SignType {
        SHA1WITHRSA
    }

    public String buildOrderedParamStr(String appId, String url, Map<String, String> params, String method) {
        StringBuilder sb = new StringBuilder();
        sb.append(appId);
        if (method != null) {
            sb.append(method);
        }
        sb.append(url);
        String separator = "?";
        // appId "app", method "GET", url "/rooms" and params {size=2, page=1} give
        // "appGET/rooms?page=1&size=2"; an empty map adds no "?". Copying a null map into the
        // TreeMap throws NullPointerException, so params must not be null.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            sb.append(separator);
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            separator = "&";
        }
        return sb.toString();
    }
}
