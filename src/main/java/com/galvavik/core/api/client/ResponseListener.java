package com.galvavik.core.api.client;

import com.android.volley.Response;

/**
 * Hears both outcomes of an HTTP request: the parsed answer, or the request's error.
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
