/*
 * Builds DataCache instances that all share one pair of executors, a general executor and a
 * scheduled executor, which are fixed when the Builder builds the factory. Callers get a Builder
 * from custom(), may supply executors or a scheduler thread count, call build(), and then call a
 * create method. Each create method passes the factory's two executors, together with the caller's
 * loader and expiry settings, into a new cache. Caches made by the same factory therefore share
 * the same threads.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.util.ExecutorThreadFactory;
import com.galvavik.core.util.Executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 描述: DataCache的工厂类，使用Builder模式实现
 */
public class DataCacheFactory {

    /**
     * Set only by Builder.build and never null after it; every cache this factory creates receives
     * this same instance.
     */
    private ExecutorService executorService;
    private ScheduledExecutorService scheduledExecutorService;

    private DataCacheFactory() {
    }

    public static Builder custom() {
        return new Builder();
    }

    public <K, V> DataCache<K, V> create(DataCache.DataLoader<K, V> dataLoader, DataCache.BatchDataLoader<K, V> batchDataLoader, Long expireTime, boolean isTemporyExpire) {
        return new DataCache<K, V>(executorService, scheduledExecutorService, dataLoader, batchDataLoader, expireTime, isTemporyExpire);
    }

    /**
     * Delegates with isTemporyExpire set to true.
     */
    public <K, V> DataCache<K, V> create(DataCache.DataLoader<K, V> dataLoader, Long expireTime) {
        return create(dataLoader, expireTime, true);
    }

    public <K, V> DataCache<K, V> create(DataCache.DataLoader<K, V> dataLoader, Long expireTime, boolean isTemporyExpire) {
        return new DataCache<K, V>(executorService, scheduledExecutorService, dataLoader, expireTime, isTemporyExpire);
    }

    /**
     * Delegates with isTemporyExpire true and a syncTimeInterval of 60 * 1000 = 60000.
     */
    public <K, V> DataCache<K, V> createAutoSyncCache(DataCache.DataLoader<K, V> dataLoader, Long expireTime) {
        return createAutoSyncCache(dataLoader, expireTime, true, 60 * 1000);
    }

    /**
     * Returns an AutoSyncDataCache, but typed as DataCache, so callers only see the DataCache API.
     */
    public <K, V> DataCache<K, V> createAutoSyncCache(DataCache.DataLoader<K, V> dataLoader, Long expireTime, boolean isTemporyExpire, Integer syncTimeInterval) {
        return new AutoSyncDataCache<K, V>(executorService, scheduledExecutorService, dataLoader, expireTime, isTemporyExpire, syncTimeInterval);
    }

    public static class Builder {

        // both null, use defaults

        private ExecutorService executorService;
        private ScheduledExecutorService scheduledExecutorService;

        // If above scheduledExecutorService null, use this to auto create scheduledExecutorService

        private int schedulerThreadCount = 1;

        /**
         * Creates a new factory on each call; when no executors were supplied, each build also
         * creates new thread pools, so two builds share no threads.
         */
        public DataCacheFactory build() {
            DataCacheFactory factory = new DataCacheFactory();
            factory.executorService = executorService != null ? executorService : Executors.newCachedThreadPool(
                    new ExecutorThreadFactory("DataCache"));
            // A count of 0 is raised to 1, so setSchedulerThreadCount(0) still yields one
            // housekeeping thread; any other value, including a negative one, is passed through
            // unchanged.
            factory.scheduledExecutorService = scheduledExecutorService != null ? scheduledExecutorService : Executors.newScheduledThreadPool(
                    schedulerThreadCount == 0 ? 1 : schedulerThreadCount,
                    new ExecutorThreadFactory("DataCacheHouseKeeping"));
            return factory;
        }

        public ExecutorService getExecutorService() {
            return executorService;
        }

        public ScheduledExecutorService getScheduledExecutorService() {
            return scheduledExecutorService;
        }

        public int getSchedulerThreadCount() {
            return schedulerThreadCount;
        }

        public Builder setExecutorService(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        public Builder setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
            this.scheduledExecutorService = scheduledExecutorService;
            return this;
        }

        /**
         * Has no effect once a scheduled executor has been set, because build then uses that
         * executor.
         */
        public Builder setSchedulerThreadCount(int schedulerThreadCount) {
            this.schedulerThreadCount = schedulerThreadCount;
            return this;
        }
    }
}
