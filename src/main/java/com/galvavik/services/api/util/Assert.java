/*
 * argNotNull throws IllegalArgumentException, for a bad value passed in; stateNotNull throws
 * IllegalStateException, for a missing value the service should already hold.
 */
package com.galvavik.services.api.util;

/**
 * Checks of the API services that fail at once with the given message.
 */
public class Assert {

	public static void argNotNull(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void stateNotNull(Object value, String message) {
		if (value == null) {
			throw new IllegalStateException(message);
		}
	}
}
