/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.media.laifeng.camera.exception;

public class CameraInitException extends Exception {
	public CameraInitException(String message) {
		super(message);
	}
}
