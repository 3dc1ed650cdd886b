/*
 * Declares batch and single lookups of remote values with a Guava Cache behind them, and
 * invalidation of one key, a list of keys or the whole cache.
 */
package com.galvavik.core.api.cache;

import com.google.common.cache.Cache;

import java.util.List;
import java.util.Map;

/**
 * Values of the remote API by key, kept in a cache.
 */
public interface APIBatchCacheService<K, V> {

	Map<K, V> batchRequest(List<K> keys);

	Cache<K, V> getDataCache();

	V getOne(K key);

	void invalidate(K key);

	void invalidate(List<K> keys);

	void invalidateAll();
}
