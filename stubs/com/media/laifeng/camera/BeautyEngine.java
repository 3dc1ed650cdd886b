// Stand-in for the camera beauty engine: checks that it can start and that a camera is open for its settings; it filters no frames.
package com.media.laifeng.camera;

import android.content.Context;
import android.hardware.Camera;

import com.media.laifeng.camera.exception.CameraInitException;
import com.media.laifeng.camera.exception.EngineInitException;

public final class BeautyEngine {

	private BeautyEngine() {
	}

	public static void init(Context context) throws CameraInitException, EngineInitException {
		if (context == null) {
			throw new EngineInitException("no context");
		}
		if (Camera.getNumberOfCameras() == 0) {
			throw new CameraInitException("no camera");
		}
	}

	public static void applyBeauty(Camera camera, float blurLevel, float colorLevel, int faceWidth, int faceHeight,
	                               int previewWidth, int previewHeight, int type, int facing) {
		if (camera == null) {
			throw new IllegalStateException("camera not open");
		}
	}
}
