/*
 * Wraps a single text string that is fixed at construction.
 */
package com.alsania.domain.event;

public class TextValue {
    private String text;

    public TextValue(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
