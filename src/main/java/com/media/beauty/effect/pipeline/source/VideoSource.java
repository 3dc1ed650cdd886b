/*
 * Holds the resource key "videoSource" for a video frame source; the class cannot be instantiated.
 */
package com.media.beauty.effect.pipeline.source;

import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;

/** A decoded video as the pipeline's frame source. */
public final class VideoSource {
	public static final PipelineKey KEY = PipelineKeys.create("videoSource");

	private VideoSource() {
	}
}
