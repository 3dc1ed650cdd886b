/*
 * Keeps a list of album photos in a static field so the whole process shares it; both accessors
 * synchronize on the class and store or return the list reference itself, not a copy.
 */
package com.alsania.ui;

import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.StatsUpdate;

import java.util.List;

/**
 * 以静态变量保存列表数据
 */
public final class GlobalDataHolder {
    private static List<AlbumPhoto> cachedItems;
    private static List<StatsUpdate> cachedStatsUpdates;

    public static synchronized List<AlbumPhoto> getCachedItems() {
        return cachedItems;
    }

    /**
     * 把参数值赋值给此处的静态变量
     * @param items 被赋值的列表
     */
    public static synchronized void setCachedItems(List<AlbumPhoto> items) {
        GlobalDataHolder.cachedItems = items;
    }
}
