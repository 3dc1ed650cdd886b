/*
 * Base for services that front a backend API with a Guava cache keyed by id. getOne serves single
 * keys, asking the API only on a cache miss. batchRequest takes the cache hits first and sends the
 * misses to getBatchFromAPI in slices of batchSize. Whatever the API returns goes both into the
 * result and into the cache. Subclasses supply the Cache instance and the two API loaders, and the
 * invalidate methods clear entries from that same cache.
 */
package com.galvavik.core.api.cache;

import com.galvavik.core.api.client.APIException;
import com.galvavik.services.api.util.CollectionUtils;
import com.google.common.cache.Cache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBatchCacheService<K, V> implements APIBatchCacheService<K, V> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractBatchCacheService.class);
    // 缓存过期秒数
    private Integer cacheSeconds = 600;
    private long maximumSize = 10000;
    private int initialCapacity = 1000;
    /**
     * Largest number of missed keys sent to getBatchFromAPI in one call.
     */
    private Integer batchSize = 100;


    /**
     * Returns only the keys that were found. Keys that are null, that the API did not return, or
     * whose batch threw APIException are simply absent from the map.
     */
    @Override
    public Map<K, V> batchRequest(List<K> keys) {
        Map<K, V> retMap = Maps.newConcurrentMap();
        if (CollectionUtils.isEmpty(keys)) {
            return retMap;
        }

        List<K> notInCache = Lists.newArrayList();

        // Null keys are skipped rather than looked up.
        for (K t : keys) {
            if (t == null) {
                continue;
            }
            V r = this.getDataCache().getIfPresent(t);
            // cache中不存在时，添加到列表中，待批量查询
            if (r == null) {
                notInCache.add(t);
            } else {
                retMap.put(t, r);
            }
        }
        // 如果不存在就直接返回了
        if (CollectionUtils.isEmpty(notInCache)) {
            return retMap;
        }
        int leftIndex, rightIndex;
        leftIndex = 0;
        // Windows cover [left, right). With 250 misses and batchSize 100 the windows are [0,100),
        // [100,200) and [200,250). Right then stays at 250, so the next subList is empty and the
        // loop breaks. With exactly 200 misses the empty window [200,200) ends the loop the same
        // way.
        rightIndex = notInCache.size() > batchSize ? batchSize : notInCache.size();
        // 分批次去查询
        while (rightIndex <= notInCache.size()) {
            // 创建子集合
            List<K> subList = notInCache.subList(leftIndex, rightIndex);
            //最后一页可能是空的
            if (subList.size() == 0) {
                break;
            }

            // 计算下次查询的对应的分页下标
            leftIndex = rightIndex;
            //判断余下未处理的记录是否小于分页的值，如果小就取余的值，如果大就去默认值
            rightIndex = notInCache.size() > batchSize
                    + rightIndex ? batchSize + rightIndex : notInCache.size();
            // 调用api数据加载方法
            try {
                // A failing batch is logged and skipped, and the loop goes on with the next
                // window.
                Map<K, V> batch = this.getBatchFromAPI(subList);
                if (batch != null) {
                    retMap.putAll(batch);
                    // Only values the API returned are cached, so keys it left out are asked for
                    // again on the next call.
                    this.getDataCache().putAll(batch);
                }
            } catch (APIException e) {
                logger.error("getOne error with ex={}", subList, e);
            }
        }

        return retMap;
    }

    /**
     * 从API获取数据
     */
    public abstract V getOneFromAPI(K key) throws APIException;

    /**
     * 从后端接口批量获取数据
     */
    public abstract Map<K, V> getBatchFromAPI(List<K> keys) throws APIException;


    public Integer getBatchSize() {
        return batchSize;
    }

    public Integer getCacheSeconds() {
        return cacheSeconds;
    }

    @Override
    public abstract Cache<K, V> getDataCache();

    public int getInitialCapacity() {
        return initialCapacity;
    }

    public long getMaximumSize() {
        return maximumSize;
    }

    /**
     * 根据ID获取对象
     */
    @Override
    public V getOne(K key) {
        // Checks the cache first. On a miss it calls getOneFromAPI and caches a non-null result. A
        // null result is not cached, so every later call for that key goes back to the API.
        try {
            V object = this.getDataCache().getIfPresent(key);
            if (object != null) {
                return object;
            }

            // 调用api数据加载方法
            object = this.getOneFromAPI(key);

            // 如果没查出数据，直接返回
            if (object == null) {
                return null;
            }
            this.getDataCache().put(key, object);
            return object;
        } catch (APIException e) {
            // An APIException is logged and turned into null, the same result as a missing object.
            logger.error("getOne error with ex={}", key, e);
            return null;
        }
    }

    @Override
    public void invalidate(K key) {
        this.getDataCache().invalidate(key);
    }

    @Override
    public void invalidate(List<K> keys) {
        // Delegates to Guava's invalidateAll(Iterable), which drops only the listed keys.
        this.getDataCache().invalidateAll(keys);
    }

    @Override
    public void invalidateAll() {
        this.getDataCache().invalidateAll();
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setCacheSeconds(Integer cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    public void setInitialCapacity(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public void setMaximumSize(long maximumSize) {
        this.maximumSize = maximumSize;
    }
}
