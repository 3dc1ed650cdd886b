/*
 * Opens a camera, sends its preview frames into the given SurfaceTexture, and releases the camera
 * on stop or when attaching fails.
 */
package com.media.laifeng.user;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * 预览draw
 */
public class CameraPreview {
    private Camera camera;
    public CameraPreview(){

    }

    public void start(SurfaceTexture surfaceTexture){
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
            // Frees a camera that opened but could not be attached to the texture, so it is not
            // left held.
            stop();
        }
    }

    public void stop(){
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
