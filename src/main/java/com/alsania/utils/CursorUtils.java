/*
 * Clears only the list's entries; the list object itself stays usable and can be filled again.
 */
package com.alsania.utils;

import java.util.List;

/**
 * Releases what a screen held for its lists once it is done with them.
 */
public class CursorUtils {

	/** Empties the list; null is allowed. */
	public static void release(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}
}
