/*
 * Pairs an int value with a string label, each stored and returned through plain accessors with no
 * checks.
 */
package com.alsania.show.bean;

public class ValueLabel {
    private int value;
    private String label;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
