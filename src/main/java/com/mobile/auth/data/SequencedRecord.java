/*
 * Source.loadRange bounds its reads by this id and sorts the results by it.
 */
package com.mobile.auth.data;

/**
 * A stored record with an id that grows in the order records were stored.
 */
public interface SequencedRecord {

	long getId();
}
