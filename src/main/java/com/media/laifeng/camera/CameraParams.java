/*
 * Identifies a device camera and, once openCamera succeeds with it, the preview size it was given.
 */
package com.media.laifeng.camera;

/** One camera of the device and the preview size chosen for it. */
public class CameraParams {
	public int cameraId;
	public boolean front;
	public int width;
	public int height;

	public CameraParams(int cameraId, boolean front) {
		this.cameraId = cameraId;
		this.front = front;
	}
}
