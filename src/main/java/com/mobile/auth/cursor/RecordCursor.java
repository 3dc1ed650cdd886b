package com.mobile.auth.cursor;

/**
 * A position in a source's records.
 */
public interface RecordCursor<T> {
}
