/*
 * Extends DataCache with a self-rescheduling task that evicts keys the loader reports as changed.
 * Each run asks the loader for keys changed after invalidateTimestamp. It moves that timestamp to
 * the newest change seen, evicts each key and schedules the next run. The task only runs when the
 * six-argument constructor gets a non-null interval and the loader implements AutoSyncDataLoader;
 * every other constructor leaves it off.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.Executors;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoSyncDataCache<K, V> extends DataCache<K, V> {

	public interface AutoSyncDataLoader<K, V> extends DataLoader<K, V> {
		
		/**
		 * 获取表示空的值
		 */
		V getNullValue();

		/**
		 * 获取 invalidate 的 key 集合
		 */
		Map<K, Date> getInvalidatedKeys(Date previousTimestamp);
	}

	/**
	 * One check pass; the next pass is scheduled at the end of run, so the checks form a chain
	 * rather than a fixed-rate schedule.
	 */
	public class InvalidateTask extends Thread {

		@Override
		public void run() {
			try {
				log.info("start invalidate task");
				// The cast holds because startInvalidateTask only schedules this task when the
				// loader is an AutoSyncDataLoader.
				Map<K, Date> keys = ((AutoSyncDataLoader<K, V>) loader).getInvalidatedKeys(invalidateTimestamp);
				for (K key : keys.keySet()) {
					Date timestamp = keys.get(key);
					// Keeps the latest change time, so the next query only asks for changes after
					// it.
					if (timestamp.after(invalidateTimestamp)) {
						invalidateTimestamp = timestamp;
					}
					evict(key);
				}
			} catch (Exception e) {
				log.error("invalidate cache keys error", e);
			}

			// Rescheduling sits outside the try, so the chain goes on even after an exception,
			// such as a null map from the loader.
			startInvalidateTask();
		}
	}

	private static final Logger log = LoggerFactory.getLogger(AutoSyncDataCache.class);

	/**
	 * Starts at construction time, so changes made before the cache existed are never reported.
	 */
	private Date invalidateTimestamp = new Date();

	private Integer invalidateCheckInterval = null;

	public AutoSyncDataCache(DataLoader<K, V> loader) {
		this(loader, null);
	}

	public AutoSyncDataCache(DataLoader<K, V> loader, Long expireTime) {
		this(loader, expireTime, true);
	}

	public AutoSyncDataCache(DataLoader<K, V> loader, Long expireTime, boolean autoClean) {
		this(Executors.newCachedThreadPool(), Executors.newScheduledThreadPool(1), loader, expireTime, autoClean);
	}

	public AutoSyncDataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService,
			DataLoader<K, V> loader, Long expireTime, boolean autoClean) {
		super(executorService, scheduledExecutorService, loader, expireTime, autoClean);
	}

	public AutoSyncDataCache(ExecutorService executorService, ScheduledExecutorService scheduledExecutorService,
			DataLoader<K, V> loader, Long expireTime, boolean autoClean, Integer invalidateCheckInterval) {
		super(executorService, scheduledExecutorService, loader, expireTime, autoClean);
		this.invalidateCheckInterval = invalidateCheckInterval;
		// 如果设置了需要定时检查是否invalidate了key，则需要使用实现了invalidate获取的loader，
		// 并启动invalidate检查线程
		if (invalidateCheckInterval != null) {
			startInvalidateTask();
		}
	}

	private void startInvalidateTask() {
		if (loader instanceof AutoSyncDataLoader) {
			log.info("scheduler clean task");
			// A one-shot delay in milliseconds; the interval must be non-null here, and each run
			// schedules the next.
			scheduledExecutorService.schedule(new InvalidateTask(), invalidateCheckInterval, TimeUnit.MILLISECONDS);
		}
	}
}
