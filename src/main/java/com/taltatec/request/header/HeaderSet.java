/*
 * Named group of header values. The name is an activity name, or a fixed name for the login-screen
 * set, and tells HeaderManager which entry it may merge into.
 */
package com.taltatec.request.header;

import java.util.HashMap;

public class HeaderSet {

    private String name;
    private HashMap<String,String> headers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
