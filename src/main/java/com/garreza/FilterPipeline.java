/*
 * Runs camera textures through a fixed chain of GL-style stages. process applies the
 * front-orientation filter for front-camera frames only, then the rotator, then the colour filter,
 * whose output texture is returned. transformBack applies only the back-orientation filter. Filter
 * items are kept unique by non-empty id and are pushed to the colour filter by setItem or reset.
 * CopyOnWriteArrayList lets the item list be iterated while another thread replaces entries.
 */
package com.garreza;

import com.media.laifeng.effect.OrientationFilter;
import com.media.laifeng.effect.filter.ColorFilter;
import com.media.laifeng.effect.filter.Rotator;
import com.media.laifeng.effect.item.PipelineItem;
import com.util.StringUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 滤镜管道, 用来实现滤镜
 */
public class FilterPipeline {

    // 视频滤镜数据
    private final CopyOnWriteArrayList<PipelineItem> items = new CopyOnWriteArrayList<>();
    private final ColorFilter colorFilter = new ColorFilter();
    private final Rotator rotator;
    private final OrientationFilter backFilter;
    private final OrientationFilter frontFilter;

    public FilterPipeline() {
        rotator = new Rotator();
        // The rotation is fixed at 270 degrees for the lifetime of the pipeline.
        rotator.setRotation(270);

        frontFilter = new OrientationFilter(true);
        backFilter = new OrientationFilter(false);
    }

    public int transformBack(int srcTexture) {
        // 恢复正常方向
        if (backFilter != null) {
            return backFilter.apply(srcTexture);
        }
        return srcTexture;
    }

    public int process(int texture, boolean front, int width, int height, int seq) {
        if (frontFilter != null && front) {
            // 预处理拍摄方向(转正)
            texture = frontFilter.apply(texture);
        }

        if (rotator != null) {
            // 旋转纹理
            texture = rotator.rotate(texture, !front);
        }

        if (colorFilter != null) {
            // Any non-zero seq is passed as true; only seq 0 passes false.
            return colorFilter.process(width, height, texture, seq != 0);
        }

        return texture;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (colorFilter != null) {
            colorFilter.release();
        }

        if (rotator != null) {
            rotator.release();
        }

        if (frontFilter != null) {
            frontFilter.release();
        }

        if (backFilter != null) {
            backFilter.release();
        }
    }

    /**
     * 添加滤镜项, 已有相同id的项时替换它
     */
    public void setItem(PipelineItem item, boolean forceExecute) {
        //update PipelineItem
        //保证单个pipelineItem存在
        int index = -1;
        // An item with a null or empty id never matches, so it is always appended, and repeated
        // calls add duplicates. If several stored items share the id, the loop keeps the last
        // matching index.
        if (!StringUtils.isNullOrEmpty(item.getId())) {
            for (int i = 0; i < items.size(); i++) {
                if (StringUtils.isNullOrEmpty(items.get(i).getId())) {
                    continue;
                }
                if (items.get(i).getId().equals(item.getId())) {
                    index = i;
                }
            }
        }
        if (index == -1) {
            items.add(item);
        } else {
            // Removing and inserting at the same index keeps the replaced item's position in the
            // chain.
            items.remove(index);
            items.add(index, item);
        }

        // Without forceExecute, the colour filter only sees the change on the next setItem with
        // forceExecute or the next reset.
        if (forceExecute) {
            colorFilter.applyItems(items);
        }
    }

    /**
     * reset(false) only reapplies the current items. reset(true) first resets all four stages,
     * then reapplies the items, which stay in the list either way.
     */
    public void reset(boolean forceExecute) {
        if (forceExecute) {
            colorFilter.reset();
            rotator.reset();
            frontFilter.reset();
            backFilter.reset();
        }
        colorFilter.applyItems(items);
    }
}
