/*
 * Both methods take varargs, so each receiver must know how many arguments a call carries and
 * their types.
 */
package com.alsania.net.http;

/**
 * The answer to an OkHttpRequest: the body as text, or its length and stream for downloads, or
 * an error code and message.
 */
public interface ResponseCallback {

    void onSuccess(Object... params);

    void onError(int code, Object... params);
}
