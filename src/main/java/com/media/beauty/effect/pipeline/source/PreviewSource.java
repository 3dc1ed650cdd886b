/*
 * Holds the resource key under which a PipelineConfig keeps the camera preview source;
 * CameraLivingView stores its previewer there.
 */
package com.media.beauty.effect.pipeline.source;

import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;

/** The camera preview as the pipeline's frame source. */
public final class PreviewSource {
	public static final PipelineKey KEY = PipelineKeys.create("previewSource");

	private PreviewSource() {
	}
}
