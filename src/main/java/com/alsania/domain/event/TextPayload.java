/*
 * Holds one string, set only by the constructor.
 */
package com.alsania.domain.event;

public class TextPayload {
    private String text;

    public TextPayload(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
