/*
 * Caches values per key, each held in a DataCacheEntry that wraps a Future from a loader submitted
 * to an executor. Reads treat an entry as expired once expireTime milliseconds have passed since
 * its timestamp, and then load it again. When autoClean is on, a CleanTask on the scheduled
 * executor removes expired entries. It reschedules itself after each pass and calls the onRemove
 * hook for every entry it drops. A BatchDataLoader, when given, loads several missing keys in one
 * blocking call instead of one future per key.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCache<K, V> {

	/**
	 * One sweep over the cache; it schedules the next sweep itself, expireTime milliseconds later.
	 */
	public class CleanTask extends Thread {

		@Override
		public void run() {
			try {
				log.info("start clean task");
				long currentTime = System.currentTimeMillis();
				// Iterates over a copy of the keys, so entries removed during the sweep do not
				// disturb the loop.
				for (K key : new ArrayList<>(data.keySet())) {
					DataCacheEntry<K, V> entry = data.get(key);
					
					//注意这里不能少了为空判断，防止多线程访问下的异常 -_-
					if (entry != null && entry.getTimestamp().getTime() + expireTime <= currentTime) {
						data.remove(key);
						onRemove(entry);
					}
				}
			} catch (Exception e) {
				log.error("clean cache error", e);
			}

			startCleanTask();
		}
	}

	public interface DataLoader<K, V> {
		public V load(K key);
	}
	public interface BatchDataLoader<K, V> {
		public Map<K,V> load(Collection<K> key);
	}

	private static final Logger log = LoggerFactory.getLogger(DataCache.class);

	private Map<K, DataCacheEntry<K, V>> data = new ConcurrentHashMap<>();

	protected DataLoader<K, V> loader = null;

	protected BatchDataLoader<K, V> batchLoader = null;

	/**
	 * Default lifetime in milliseconds, used when the constructor gets a null expireTime.
	 */
	private Long DEFAULT_EXPIRE_TIME = 30000L;

	private boolean autoClean = true;

	private ExecutorService executorService;

	protected ScheduledExecutorService scheduledExecutorService;

	private Long expireTime;

	public DataCache(DataLoader<K, V> loader) {
		this(loader, null);
	}

	public DataCache(DataLoader<K, V> loader, Long expireTime) {
		this(loader, expireTime, true);
	}
	
	public DataCache(DataLoader<K, V> loader, Long expireTime, BatchDataLoader<K, V> batchLoader, boolean autoClean) {
		this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(1), loader, batchLoader, expireTime, autoClean);
	}

	public DataCache(DataLoader<K, V> loader, Long expireTime, boolean autoClean) {
		this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(1), loader, null, expireTime, autoClean);
	}
	public DataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService,
			DataLoader<K, V> loader, BatchDataLoader<K, V> batchLoader, Long expireTime, boolean autoClean) {
		
		this.executorService = executorService;
		this.scheduledExecutorService = scheduledExecutorService;

		this.loader = loader;
		this.batchLoader = batchLoader;
		if (expireTime != null) {
			this.expireTime = expireTime;
		} else {
			this.expireTime = DEFAULT_EXPIRE_TIME;
		}

		this.autoClean = autoClean;

		// Runs after all fields are set, because the first sweep reads data and expireTime.
		startCleanTask();
	}
	
	public DataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService,
			DataLoader<K, V> loader, Long expireTime, boolean autoClean) {
		this(executorService,scheduledExecutorService,loader, null, expireTime,autoClean);
	}

	private void startCleanTask() {
		if (!autoClean) {
			log.warn("the cache is set to not autoclean");
			return;
		}
		log.info("scheduler clean task");
		scheduledExecutorService.schedule(new CleanTask(), expireTime, TimeUnit.MILLISECONDS);
	}

	/**
	 * Removes the key and hands the removed entry to onRemove; if the key was absent, that entry
	 * is null.
	 */
	public void evict(K key) {
		DataCacheEntry<K ,V> removed = data.remove(key);
		this.onRemove(removed);
	}

	/**
	 * A missing or expired entry is replaced through load(key); getData then blocks until the
	 * loader's future completes. Loader failures come back as null.
	 */
	public V get(K key) {
		DataCacheEntry<K, V> entry = data.get(key);

		// 查询前加判断
		if (entry == null || entry.getTimestamp().getTime() + expireTime <= System.currentTimeMillis()) {
			entry = this.load(key);
		}

		try {
			return entry.getData();
		} catch (Exception e) {
			log.error("get data error", e);
			return null;
		}
	}

	/**
	 * Without a batch loader, each missing or expired key is loaded on its own and then read back
	 * from the map. With one, those keys are gathered and fetched in one load(keys) call; keys the
	 * batch loader does not return are absent from the result.
	 */
	public Map<K, V> get(Collection<K> keys) {
		Map<K, V> ret = new HashMap<K, V>();
		List<K> newKeys = new ArrayList<K>();

		for (K key : keys) {
			DataCacheEntry<K, V> entry = data.get(key);
			// 查询前加判断
			if (entry == null || entry.getTimestamp().getTime() + expireTime <= System.currentTimeMillis()) {
				if (this.batchLoader == null) {
					entry = this.load(key);
				}
				newKeys.add(key);
			} else {
				ret.put(key, entry.getData());
			}
		}
		if (this.batchLoader == null) {
			for (K key : newKeys) {
				ret.put(key, data.get(key).getData());
			}
		} else if (!newKeys.isEmpty()) {
			ret.putAll(this.load(newKeys));
		}

		return ret;
	}

	public Set<K> keySet() {
		return data.keySet();
	}

	/**
	 * Synchronized and checked again, so concurrent readers of the same stale key share one
	 * submitted load. The entry's timestamp is the time of submission, not of completion.
	 */
	protected synchronized DataCacheEntry<K, V> load(final K key) {
		DataCacheEntry<K, V> entry = data.get(key);
		if (entry == null || entry.getTimestamp().getTime() + expireTime <= System.currentTimeMillis()) {
			Callable<V> callable = new Callable<V>() {
				@Override
				public V call() throws Exception {
					log.info("reload cache {} at {}", key, new Date().toString());
                    V ret;
					ret = loader.load(key);

					if (ret == null) {
						ret = null;
					}

					return ret;
				}
			};

			Future<V> future = executorService.submit(callable);

			entry = new DataCacheEntry<K, V>(key, future);
			data.put(key, entry);
		}

		return entry;
	}

	/**
	 * Shares the lock with load(key) and waits for the batch result while holding it, so
	 * single-key loads wait until the batch finishes. On failure nothing is cached and an empty
	 * map is returned.
	 */
	protected synchronized Map<K, V> load(final Collection<K> keys) {
		Map<K, V> ret = new HashMap<K, V>();
		Callable<Map<K, V>> callable = new Callable<Map<K,V>>() {
			@Override
			public Map<K, V> call() throws Exception {
				log.info("reload cache {} at {}", keys, new Date().toString());
				Map<K, V> map;
				map = batchLoader.load(keys);

				if (map == null) {
					map = null;
				}

				return map;
			}
		};

		Future<Map<K, V>> future = executorService.submit(callable);

		Map<K, V> map = null;

		try {
			map = future.get();
		} catch (Exception e) {
			log.error("get data error", e);
		}
		if (map != null) {
			for (K key : map.keySet()) {
				// Batch results are stored as entries with no future and the value set directly.
				DataCacheEntry<K, V> entry = new DataCacheEntry<K, V>(key, null);
				V value = map.get(key);
				entry.setData(value);
				ret.put(key, value);
				data.put(key, entry);
			}
		}

		return ret;
	}

	/**
	 * No-op hook called after an entry is removed by the sweep or by evict; subclasses override
	 * it.
	 */
	protected void onRemove(DataCacheEntry<K, V> removed) {
	}

	/**
	 * Changes only keys already cached and does not add new ones. Through setData it also resets
	 * the entry's timestamp, which gives the entry a full new lifetime.
	 */
	public void update(K key, V value) {
		DataCacheEntry<K, V> entry = data.get(key);
		if (entry != null) {
			entry.setData(value);
		}
	}
}
