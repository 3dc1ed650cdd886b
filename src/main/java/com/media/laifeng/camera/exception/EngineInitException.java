/*
 * Checked exception with only a message, which callers must catch or declare.
 */
package com.media.laifeng.camera.exception;

public class EngineInitException extends Exception {
	public EngineInitException(String message) {
		super(message);
	}
}
