/*
 * Gets exactly one of two outcomes of a call: its result, or the Error it failed with.
 */
package com.galvavik.core.api.client;

/**
 * The answer of one asynchronous API call.
 */
public interface APICallback<T> {

    void onSuccess(T resultData);

    void onFailure(Error error);
}
