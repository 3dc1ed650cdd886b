/*
 * Process-wide on/off flag read by CameraLivingView.startPreview; volatile, so a change made on
 * one thread is seen by the others.
 */
package com.media.laifeng.camera;

/** Whether the living view may use the camera: an anchor's push screen turns it on before the preview. */
public final class CameraSettings {
	private static volatile boolean enabled;

	private CameraSettings() {
	}

	public static void setEnabled(boolean enabled) {
		CameraSettings.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
