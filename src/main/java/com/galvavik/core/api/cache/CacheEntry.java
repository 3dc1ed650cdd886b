/*
 * Lazily loads a whole map through a CacheLoader on an executor and serves lookups from the last
 * loaded copy. getDataFuture starts a new load when none exists, when expireTime has passed since
 * the last start, or when a refresh was requested. getData waits on that future only when nothing
 * is loaded yet or an immediate refresh was asked for. Otherwise it returns the previous map while
 * any reload runs in the background. The loader callable writes the shared data field itself.
 */
package com.galvavik.core.api.cache;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步加载并缓存整个Map数据的条目
 */
public class CacheEntry<K, V> {

	public interface CacheLoader<K, V> {
		/**
		 * 加载数据
		 */
		Map<K, V> load();
	}

	private static final Logger log = LoggerFactory.getLogger(CacheEntry.class);

	// 缓存的数据
	private Map<K, V> data;

	// 获取数据的异步加载线程
	private Future<Map<K, V>> dataFuture;

	// 是否即时刷新cache
	private boolean forceRefresh;

	// 当前缓存数据的时间戳
	private Date timestamp;

	// 是否加载是异步线程，默认为单线程
	private ExecutorService executorService;
	// 获取数据
	private CacheLoader<K, V> loader;

	// 过期时间
	private Integer expireTime;

	private boolean toRefresh;

	/**
	 * With no executor given, a one-thread pool is created, so reloads for this entry run one
	 * after another.
	 */
	public CacheEntry(CacheLoader<K, V> loader) {
		this(loader, null);
	}

	public CacheEntry(CacheLoader<K, V> loader, Integer expireTime) {
		this(Executors.newFixedThreadPool(1), loader, expireTime);
	}

	public CacheEntry(ExecutorService executorService, CacheLoader<K, V> loader) {
		this(executorService, loader, null);
	}

	public CacheEntry(ExecutorService executorService, CacheLoader<K, V> loader, Integer expireTime) {
		this.executorService = executorService;
		this.loader = loader;
		this.expireTime = expireTime;
	}

	public V get(K key) {
		return getData().get(key);
	}

	/**
	 * Asks for the future first so that an expired or flagged entry starts its reload. It blocks
	 * only when no data exists yet or forceRefresh is set. A failed wait is logged and leaves the
	 * previous data, or null, in place.
	 */
	public Map<K, V> getData() {
		// 这里求future防止多线程访问
		Future<Map<K, V>> future = this.getDataFuture();

		if (data == null || forceRefresh) {
			try {
				data = future.get();
				//立即刷新只要刷新一次就行了
				forceRefresh = false;
			} catch (Exception e) {
				log.error("load data failed", e);
			}
		}
		return data;
	}

	public Future<Map<K, V>> getDataFuture() {
		// 过期检查
		if (expireTime != null && (timestamp == null || timestamp.getTime() + expireTime < System.currentTimeMillis())) {
			toRefresh = true;
		}

		if (dataFuture == null || toRefresh) {
			synchronized (this) {
				// 检测是否在多线程情况下其他线程已经更新了
				if (dataFuture == null || toRefresh) {
					timestamp = new Date();
					Callable<Map<K, V>> callable = new Callable<Map<K, V>>() {
						@Override
						public Map<K, V> call() throws Exception {
							log.warn("reload cache");
							try {
								// If load throws, the error is logged and the callable returns
								// whatever data already held, so a failed reload keeps the old
								// map.
								data = loader.load();
							} catch (Exception e) {
								log.error("reload data error", e);
							}
							return data;
						}
					};
					this.dataFuture = executorService.submit(callable);
					toRefresh = false;
				}
			}
		}
		return dataFuture;
	}

	public Integer getExpireTime() {
		return expireTime;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setExpireTime(Integer expireTime) {
		this.expireTime = expireTime;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Only asks for a background reload; readers keep getting the current map until it completes.
	 */
	public void setToRefresh(boolean toLoad) {
		this.toRefresh = toLoad;
	}

	/**
	 * Also sets forceRefresh, so the next getData waits for the new map before clearing the flag.
	 */
	public void setToRefreshImmediately(boolean toRefresh) {
		this.toRefresh = toRefresh;
		this.forceRefresh = true;
	}
}
