/*
 * Listener for camera and stream events; the preview and error reports have empty defaults, so
 * implementers may leave them out.
 */
package com.media.laifeng.camera;

/** What the camera and the stream report: the start of living and of the preview, the sound level and errors. */
public interface CameraCallback {
	void onLivingStarted();

	void onLevelChanged(int curLevel);

	default void onPreviewStarted() {
	}

	default void onError(int error) {
	}
}
