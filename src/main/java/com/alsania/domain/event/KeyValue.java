/*
 * Pairs a name with any Object value. Both are set in the constructor and have no setters.
 */
package com.alsania.domain.event;

public class KeyValue {
    private String name;
    private Object value;

    public KeyValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
