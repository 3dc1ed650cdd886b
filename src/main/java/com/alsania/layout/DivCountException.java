/*
 * Unchecked exception that SplitLayout.parse throws when a div count is zero or odd.
 */
package com.alsania.layout;

public class DivCountException extends RuntimeException {
    public DivCountException() {
    }

    public DivCountException(String message) {
        super(message);
    }
}
