/*
 * Holds one parsed reply: raw keeps the full decoded body text, status holds the code and message,
 * and data holds the data object written back out as JSON text.
 */
package com.taltatec.model;

import java.io.Serializable;

public class BaseResponse implements Serializable{

    public String raw;
    public ResponseStatus status;
    public String data;

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseRep{" +
                ", statuscode='" + status.getCode() + '\'' +
                ", message='" + status.getMessage() + '\'' +
                ", data=" + data +
                '}';
    }
}
