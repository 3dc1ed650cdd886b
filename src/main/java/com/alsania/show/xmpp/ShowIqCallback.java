/*
 * Pairs an IQ payload, whose toString becomes the request text, with a result hook meant to be
 * overridden.
 */
package com.alsania.show.xmpp;

import org.json.JSONObject;

/**
 * IQ请求的载荷及其结果回调
 */
public class ShowIqCallback {

    public Object payload;

    public ShowIqCallback(Object payload) {
        this.payload = payload;
    }

    public void onResult(JSONObject jsonObject) {

    }


}
