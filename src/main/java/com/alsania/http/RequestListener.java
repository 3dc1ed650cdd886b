/*
 * Receives each request's final result, whether real or a synthetic error.
 */
package com.alsania.http;

public interface RequestListener {
    public void onRequestFinish(BaseHttpRequest request, Object result);
}
