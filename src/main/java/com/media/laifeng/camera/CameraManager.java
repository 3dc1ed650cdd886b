/*
 * Process-wide singleton over the android.hardware.Camera API. Callers set the wanted size and
 * rate with configure, then call openCamera, set a preview texture or buffer callback, and
 * startPreview. stopPreview steps the state back from PREVIEW to OPENED, and release steps it back
 * to INIT. The device's camera list is read once and kept for the object's life.
 */
package com.media.laifeng.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.media.laifeng.camera.exception.PreviewException;
import com.media.laifeng.camera.exception.PreviewStartException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The one camera of the app: the device's cameras in the order they are tried (front first), the
 * one that is open and its preview.
 */
public class CameraManager {
	public enum CameraState {
		INIT, OPENED, PREVIEW
	}

	private static CameraManager instance;

	private final List<CameraParams> cameraList = new ArrayList<>();
	private Camera camera;
	private CameraParams cameraParams;
	private CameraState state = CameraState.INIT;
	/**
	 * Wanted preview size and rate until configure is called; only the next openCamera reads them.
	 */
	private int width = 1280;
	private int height = 720;
	private int frameRate = 15;

	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public void configure(int width, int height, int frameRate) {
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	public synchronized List<CameraParams> getCameraList() {
		// Filled on the first call only; later calls return the same list object.
		if (cameraList.isEmpty()) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				CameraParams params = new CameraParams(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
				if (params.front) {
					// Front cameras go to the head in reverse id order: ids 0 back, 1 front, 2
					// front give the order 2, 1, 0.
					cameraList.add(0, params);
				} else {
					cameraList.add(params);
				}
			}
		}
		return cameraList;
	}

	/** Opens the first camera of the list that opens, and sets its preview size nearest to the configured one. */
	public synchronized void openCamera() throws PreviewException {
		// Any open camera is released first, so two calls never hold two cameras.
		release();
		for (CameraParams params : getCameraList()) {
			try {
				camera = Camera.open(params.cameraId);
			} catch (RuntimeException e) {
				// Camera.open throws when a camera is busy or missing; the next one in the list is
				// tried.
				continue;
			}
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
			// With no supported size list, the configured size is asked for as it stands.
			params.width = size == null ? width : size.width;
			params.height = size == null ? height : size.height;
			parameters.setPreviewSize(params.width, params.height);
			parameters.setPreviewFrameRate(frameRate);
			camera.setParameters(parameters);
			cameraParams = params;
			state = CameraState.OPENED;
			return;
		}
		throw new PreviewException("no camera could be opened");
	}

	private Camera.Size nearestSize(List<Camera.Size> sizes) {
		Camera.Size best = null;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size size : sizes) {
			// Only area counts, not aspect ratio, and ties keep the earlier size: wanting 1280x720
			// (921600 pixels), 960x540 (518400) beats 1920x1080 (2073600).
			if (best == null || Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height)) {
				best = size;
			}
		}
		return best;
	}

	public CameraParams getCameraParams() {
		return cameraParams;
	}

	public Camera getCamera() {
		return camera;
	}

	public CameraState getState() {
		return state;
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(callback);
		}
	}

	/**
	 * With no open camera the buffer is ignored.
	 */
	public void addBuffer(byte[] buffer) {
		if (camera != null) {
			camera.addCallbackBuffer(buffer);
		}
	}

	public void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {
		if (camera != null) {
			camera.setPreviewTexture(surfaceTexture);
		}
	}

	public synchronized void startPreview() throws PreviewStartException {
		if (camera == null) {
			throw new PreviewStartException("camera not open");
		}
		try {
			camera.startPreview();
		} catch (RuntimeException e) {
			throw new PreviewStartException(e.getMessage());
		}
		state = CameraState.PREVIEW;
	}

	public synchronized void stopPreview() {
		// Outside PREVIEW this does nothing, so a repeated call has no effect.
		if (camera != null && state == CameraState.PREVIEW) {
			camera.stopPreview();
			state = CameraState.OPENED;
		}
	}

	public synchronized void release() {
		if (camera != null) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}
		// State returns to INIT even when no camera was open.
		state = CameraState.INIT;
	}
}
