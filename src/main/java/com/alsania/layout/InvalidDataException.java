/*
 * Unchecked exception that SplitLayout.parse throws when the validity byte is zero.
 */
package com.alsania.layout;

public class InvalidDataException extends RuntimeException {
}
