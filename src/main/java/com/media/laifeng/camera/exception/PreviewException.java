/*
 * Checked exception thrown by CameraManager.openCamera when no camera in the list opens.
 */
package com.media.laifeng.camera.exception;

public class PreviewException extends Exception {
	public PreviewException(String message) {
		super(message);
	}
}
