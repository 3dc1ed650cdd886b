/*
 * Mutable triple of preview width, height and frame rate; CameraLivingView passes the push size
 * with its sides swapped.
 */
package com.media.laifeng.config;

/** Size and frame rate asked of the camera preview. */
public class PreviewConfig {
	public int width;
	public int height;
	public int frameRate;

	public PreviewConfig(int width, int height, int frameRate) {
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}
}
