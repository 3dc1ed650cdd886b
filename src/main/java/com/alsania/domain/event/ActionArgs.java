/*
 * Holds a name plus either one value or an argument array. The field that isn't set stays null.
 */
package com.alsania.domain.event;

public class ActionArgs {
    private String name;
    private Object value;
    private Object[] args;

    public ActionArgs(String name) {
        this.name = name;
    }

    public ActionArgs(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Used for two or more extra arguments, or for a single Object[]. Any other single argument
     * goes to value instead.
     */
    public ActionArgs(String name, Object... value) {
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
