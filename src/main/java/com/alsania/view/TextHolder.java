/*
 * A mutable holder for a single string in a public field.
 */
package com.alsania.view;

public class TextHolder {
    public String text;
}
