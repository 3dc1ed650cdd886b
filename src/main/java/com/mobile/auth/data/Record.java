/*
 * Immutable: id, type and retry count are fixed at construction, so a changed count needs a new
 * Record. The id gives the ordering that SequencedRecord asks for.
 */
package com.mobile.auth.data;

/**
 * A stored record of the polling loader: its kind and how often handing it on has failed.
 */
public class Record implements SequencedRecord {

	private final long id;

	private final int type;

	private final int retryCount;

	public Record(long id, int type, int retryCount) {
		this.id = id;
		this.type = type;
		this.retryCount = retryCount;
	}

	@Override
	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getRetryCount() {
		return retryCount;
	}
}
