// Stand-in for the ByteDance effect SDK's BytedEffectConstants: image-quality types and frame rotations.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {

	public enum ImageQualityType {
		IMAGE_QUALITY_TYPE_NONE
	}

	/** How far a frame is turned, clockwise. */
	public enum Rotation {
		ROTATE_0,
		ROTATE_90,
		ROTATE_180,
		ROTATE_270
	}
}
