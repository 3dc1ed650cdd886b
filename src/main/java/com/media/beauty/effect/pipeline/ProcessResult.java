/*
 * Mutable pair of texture and size returned by PipelineProcessor.process.
 */
package com.media.beauty.effect.pipeline;

import android.util.Size;

/** The frame a pipeline step gives back. */
public class ProcessResult {
	public int texture;
	public Size size;

	public ProcessResult(int texture, Size size) {
		this.texture = texture;
		this.size = size;
	}
}
