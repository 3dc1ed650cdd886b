/*
 * Fixes Source to Record with a plain RecordCursor. It adds reads by batch size rather than by id
 * range, and adds retry marking.
 */
package com.mobile.auth.store;

import com.mobile.auth.cursor.RecordCursor;
import com.mobile.auth.data.Record;

import java.util.List;

/**
 * The polling loader's records: read a batch at a time, and marked when handing them on failed.
 */
public interface Store extends Source<Record, RecordCursor<Record>> {

	List<Record> loadBatch(int limit);

	boolean hasMore();

	/** Raises the retry count of each record. */
	void markRetry(List<Record> records);
}
