/*
 * Implementations supply only an id string by which items are matched.
 */
package com.media.laifeng.effect.item;

/** One filter setting of the video filter pipeline; items with the same id replace each other. */
public interface PipelineItem {
	String getId();
}
