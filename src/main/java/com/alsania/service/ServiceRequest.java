/*
 * Pairs an integer request type with a parameter map; getParams returns that same map, so callers
 * can add keys to it in place.
 */
package com.alsania.service;

import java.util.HashMap;

/**
 * 服务请求
 */
public class ServiceRequest {

    private HashMap<Object, Object> params;
    private int type;

    public ServiceRequest(int type, HashMap<Object, Object> params) {
        this.type = type;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public HashMap<Object, Object> getParams() {
        return params;
    }
}
