/*
 * Closes a database cursor without failing on one that is null or already closed.
 */
package com.alsania.provider;

import android.database.Cursor;

/**
 * Small helpers for the app's database reads.
 */
public class DbUtils {

	/** Closes the cursor if there is one and it is open. */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}
}
