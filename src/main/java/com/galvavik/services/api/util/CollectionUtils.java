/*
 * A null collection counts as empty, so callers need no separate null check.
 */
package com.galvavik.services.api.util;

import java.util.Collection;

/**
 * Collection checks of the API services.
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
