/*
 * Code and message taken from a reply's statuscode and message fields. ApiObserver keeps an empty
 * message only when code is 0.
 */
package com.taltatec.model;

import java.io.Serializable;

/**
 * 后台返回status字段
 */

public class ResponseStatus implements Serializable{

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
