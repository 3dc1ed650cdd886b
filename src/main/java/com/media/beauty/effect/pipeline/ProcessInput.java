/*
 * Mutable carrier of one frame into a step: a texture name, its size, the effect SDK's rotation
 * value and a time stamp, all public fields.
 */
package com.media.beauty.effect.pipeline;

import android.util.Size;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/** One frame going into a pipeline step: its texture, size, rotation and time stamp. */
public class ProcessInput {
	public int texture;
	public Size size;
	public BytedEffectConstants.Rotation rotation;
	public long timestamp;

	public ProcessInput(int texture, Size size, BytedEffectConstants.Rotation rotation, long timestamp) {
		this.texture = texture;
		this.size = size;
		this.rotation = rotation;
		this.timestamp = timestamp;
	}
}
