/*
 * Wraps a failure cause with the numeric code that ApiObserver.onError reports.
 */
package com.taltatec.model;

public class ApiException extends Exception {
    public String message;
    public int code;

    public ApiException(Throwable e, int code) {
        super(e);
        this.code = code;
    }
}
