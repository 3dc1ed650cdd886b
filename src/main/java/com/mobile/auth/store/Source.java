/*
 * Generic over the record type and over a cursor type for the same records.
 */
package com.mobile.auth.store;

import com.mobile.auth.cursor.RecordCursor;

import java.util.List;

/**
 * Records stored for a loader, read by id range and removed once handed on.
 */
public interface Source<T, C extends RecordCursor<T>> {

	boolean hasData();

	/**
	 * Both bounds of loadRange are inclusive, so this value can serve directly as its maxId.
	 */
	long getMaxId();

	/** Up to limit records with minId <= id <= maxId, sorted by id. */
	List<T> loadRange(long minId, long maxId, int limit);

	void remove(List<T> records);
}
