/*
 * Mutable pair of a string key and a string value; both stay null until their setters run.
 */
package com.alsania.show.bean;

public class KeyValuePair {
    private String key;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
