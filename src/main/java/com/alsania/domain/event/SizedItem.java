/*
 * Public count and text. The text-only constructor leaves count at 0, and defaultSize is one
 * static value shared by all instances.
 */
package com.alsania.domain.event;

public class SizedItem {
    public int count;
    public String text;
    public static int defaultSize = 100;

    public SizedItem(int count, String text) {
        this.count = count;
        this.text = text;
    }

    public SizedItem(String text) {
        this.text = text;
    }
}
