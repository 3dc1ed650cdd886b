/*
 * Holds one cached value per key: either a value set directly or a Future whose result is fetched
 * once and kept. The timestamp is set when the entry is created and again on each setData, and the
 * cache compares it against its expiry time.
 */
package com.galvavik.core.api.cache;

import java.util.Date;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCacheEntry<K, V> {
	private static final Logger log = LoggerFactory.getLogger(DataCacheEntry.class);

	private K key;
	private V data;
	private Date timestamp;
	private Future<V> dataFuture;

	public DataCacheEntry(K key, Future<V> dataFuture) {
		this.key = key;
		this.dataFuture = dataFuture;
		this.data = null;
		this.timestamp = new Date();
	}

	/**
	 * Waits on the future the first time and keeps the result. If the result is null it is not
	 * kept, so later calls ask the future again. An entry with no future and no data returns null,
	 * and a failed future is logged and gives null.
	 */
	public V getData() {
		V ret;

		if (data == null) {
			if (dataFuture == null) {
				return null;
			}
			try {
				ret = dataFuture.get();
				data = ret;
			} catch (Exception e) {
				log.error("get data error", e);
				ret = null;
			}
		} else {
			ret = data;
		}
		return ret;
	}

	public K getKey() {
		return this.key;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Setting a value also resets the timestamp, which restarts the entry's expiry window.
	 */
	public void setData(V value) {
		this.timestamp = new Date();
		this.data = value;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
