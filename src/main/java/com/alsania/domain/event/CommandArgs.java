/*
 * Pairs a command name with either one value or an argument array. The field that isn't set stays
 * null.
 */
package com.alsania.domain.event;

public class CommandArgs {
    private String name;
    private Object value;
    private Object[] args;

    public CommandArgs(String name) {
        this.name = name;
    }

    public CommandArgs(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Chosen for two or more extra arguments or a single Object[]. Any other single object is
     * stored in value.
     */
    public CommandArgs(String name, Object... value) {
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
