/*
 * Holds an event name plus either one value or an argument array. Whichever field is not set stays
 * null.
 */
package com.alsania.domain.event;

public class EventArgs {
    private String name;
    private Object value;
    private Object[] args;

    public EventArgs(String name) {
        this.name = name;
    }

    public EventArgs(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Overload resolution sends two or more extras, or one Object[], here. Any other single object
     * goes to value.
     */
    public EventArgs(String name, Object... value) {
        this.name = name;
        this.args = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Object[] getArgs() {
        return args;
    }
}
