/*
 * Also thrown by CameraManager.startPreview when no camera is open at all.
 */
package com.media.laifeng.camera.exception;

/** The camera opened but its preview would not start. */
public class PreviewStartException extends PreviewException {
	public PreviewStartException(String message) {
		super(message);
	}
}
