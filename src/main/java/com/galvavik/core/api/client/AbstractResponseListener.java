/*
 * Maps Volley's two callbacks onto two abstract hooks. A delivered answer goes unchanged to
 * processResultData. A VolleyError is wrapped in an Error that carries its message and keeps the
 * VolleyError as cause, so a subclass can still reach details such as the network response.
 */
package com.galvavik.core.api.client;

import com.android.volley.VolleyError;

/**
 * Hands a parsed answer to processResultData, and a failed request, or one whose answer could
 * not be read, to processError.
 */
public abstract class AbstractResponseListener<T> implements ResponseListener<T> {

    protected abstract void processError(Error error);

    protected abstract void processResultData(T resultData);

    @Override
    public void onResponse(T response) {
        processResultData(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        processError(new Error(error.getMessage(), error));
    }
}
