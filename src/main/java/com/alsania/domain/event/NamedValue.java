/*
 * Name and Object value pair. Both fields are fixed by the constructor, with no way to change
 * them.
 */
package com.alsania.domain.event;

public class NamedValue {
    private String name;
    private Object value;

    public NamedValue(String name, Object value) {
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
