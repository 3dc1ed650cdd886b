/*
 * Drives camera preview through the CameraManager singleton. setConfig must run first, otherwise
 * startPreview returns without doing anything. startPreview initialises BeautyEngine, then
 * configures and opens the camera, installs a callback that hands every frame buffer straight
 * back, queues three reusable buffers, attaches the SurfaceTexture and starts preview. Failures
 * become numeric codes posted to the CameraCallback on the main looper. fallbackPreview swaps the
 * first two cameras in the manager's list and reopens; if that fails, it swaps them back and tries
 * again. updateBeautyParams forwards beauty levels together with the aligned preview size and the
 * current camera's facing.
 */
package com.garreza;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.media.laifeng.camera.BeautyEngine;
import com.media.laifeng.camera.CameraCallback;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.camera.CameraParams;
import com.media.laifeng.camera.exception.CameraInitException;
import com.media.laifeng.camera.exception.EngineInitException;
import com.media.laifeng.camera.exception.PreviewException;
import com.media.laifeng.camera.exception.PreviewStartException;
import com.media.laifeng.config.PreviewConfig;
import com.media.laifeng.handler.MainThreadHandler;
import com.media.laifeng.util.SizeUtils;

import java.util.List;

/**
 * 预览逻辑
 */
public class CameraPreviewer {
    /**
     * Null until setConfig is called; startPreview does nothing while it is null.
     */
    private PreviewConfig config;
    private CameraCallback listener;
    /**
     * Set to true only after CameraManager.startPreview has returned, in startPreview or on the
     * first attempt of fallbackPreview.
     */
    private boolean previewing;

    /**
     * Aligned copies of the configured size, used only as BeautyEngine.applyBeauty arguments; the
     * camera itself is configured with the unaligned config.width and config.height.
     */
    private int previewWidth;
    private int previewHeight;

    // 缓存buffer数
    private static final int BUFFER_COUNT = 3;
    /**
     * Allocated lazily on the first start and reused by every later start or fallback, so the
     * buffer size comes from the camera parameters current at that first allocation.
     */
    private byte[][] buffers;

    // 主线程handler
    private final MainThreadHandler mainThreadHandler = new MainThreadHandler(Looper.getMainLooper());

    // camera preview回调
    private final Camera.PreviewCallback previewCallback = (data, camera) -> {

        // 回收数据到camera中
        recycleBuffer(data, camera);
    };

    /**
     * A null config throws NullPointerException when width is read, after the field has already
     * been assigned.
     */
    public void setConfig(PreviewConfig config) {
        this.config = config;
        // width和height对齐
        previewWidth = SizeUtils.alignSize(config.width);
        previewHeight = SizeUtils.alignSize(config.height);
    }

    public void setListener(CameraCallback listener) {
        this.listener = listener;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Reads the current camera id to find its facing, then passes the levels, face size, aligned
     * preview size and type to BeautyEngine. Any exception, for instance when no camera is open
     * yet, is printed and swallowed, so a failed call changes nothing.
     */
    public void updateBeautyParams(float blurLevel, float colorLevel, int faceWidth, int faceHeight, int type) {

        try {

            CameraParams cameraParams = CameraManager.getInstance().getCameraParams();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(cameraParams.cameraId, cameraInfo);
            BeautyEngine.applyBeauty(CameraManager.getInstance().getCamera(), blurLevel, colorLevel,
                                     faceWidth, faceHeight, previewWidth, previewHeight, type, cameraInfo.facing);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Steps run in a fixed order: the engine is initialised before the camera, and the callback
     * and buffers are registered before preview starts. BeautyEngine.init runs on every call, even
     * when the state check below returns early because preview is already running.
     */
    public void startPreview(Context context, SurfaceTexture surfaceTexture) {
        if (config == null) {
            return;
        }

        try {
            BeautyEngine.init(context);
        } catch (CameraInitException e) {
            // Error codes: 3 means camera init failed, 2 means engine init failed, 4 means preview
            // start failed, 1 means any other PreviewException.
            postError(3);
            e.printStackTrace();
            return;
        } catch (EngineInitException e) {
            postError(2);
            e.printStackTrace();
            return;
        }

        if (CameraManager.getInstance().getState() == CameraManager.CameraState.PREVIEW) {
            return;
        }

        try {
            CameraManager.getInstance().configure(config.width, config.height, config.frameRate);
            CameraManager.getInstance().openCamera();
            CameraManager.getInstance().setPreviewCallback(previewCallback);

            // Each buffer holds width*height*3/2 bytes, the size of a 12-bit-per-pixel YUV 4:2:0
            // frame such as NV21. For 1280x720 that is 1,382,400 bytes per buffer.
            if (buffers == null) {
                // 一个宽和高和 frameformat 可以唯一确定一个准确的像素格式数据大小
                // 由于预览frame不需要用，所以这里给buffer宽高就可以
                buffers = new byte[BUFFER_COUNT][
                        (CameraManager.getInstance().getCameraParams().width) *
                                CameraManager.getInstance().getCameraParams().height * 3 / 2];
            }

            // All three buffers are queued before preview starts, and previewCallback returns each
            // one after its frame, so the camera cycles through them without new allocations.
            for (int i = 0; i < BUFFER_COUNT; i++) {
                CameraManager.getInstance().addBuffer(buffers[i]);
            }
            // A texture failure is only logged; preview is still started and previewing is still
            // set to true.
            try {
                CameraManager.getInstance().setPreviewTexture(surfaceTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.getInstance().startPreview();
            if (listener != null) {
                // The start notification is posted, so onPreviewStarted runs on the main looper
                // whichever thread called startPreview.
                mainThreadHandler.post(this::notifyPreviewStarted);
            }
            previewing = true;
        } catch (PreviewStartException e) {
            e.printStackTrace();
            postError(4);
        } catch (PreviewException e) {
            e.printStackTrace();
            postError(1);
        }
    }

    /**
     * When no listener is set, the error is dropped. Otherwise the code is captured in the posted
     * lambda and delivered on the main looper.
     */
    private void postError(int error) {
        if (listener != null) {
            mainThreadHandler.post(() -> notifyError(error));
        }
    }

    /**
     * Ignores the camera argument and returns the buffer to whatever camera the manager holds now.
     */
    private static void recycleBuffer(byte[] data, Camera camera) {
        CameraManager.getInstance().getCamera().addCallbackBuffer(data);
    }

    private void notifyPreviewStarted() {
        listener.onPreviewStarted();
    }

    /**
     * Checks the listener again because this runs later on the main looper.
     */
    private void notifyError(int error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * 预览中时交换前两个摄像头并重新打开预览
     */
    public void fallbackPreview(SurfaceTexture surfaceTexture) {
        // Only acts while the manager reports PREVIEW; otherwise it returns without any change.
        if (CameraManager.getInstance().getState() != CameraManager.CameraState.PREVIEW) {
            return;
        }

        // The list returned by getCameraList is reordered in place. remove(1) followed by add(0,
        // …) turns [A, B, C] into [B, A, C]. With fewer than two entries remove(1) throws, the
        // catch block's swap throws as well, and both stack traces are printed.
        final List<CameraParams> cameraParamsList = CameraManager.getInstance().getCameraList();
        try {
            // swap the first and second item
            cameraParamsList.add(0, cameraParamsList.remove(1));
            CameraManager.getInstance().openCamera();
            CameraManager.getInstance().setPreviewCallback(previewCallback);

            if (buffers == null) {
                // 一个宽和高和 frameformat 可以唯一确定一个准确的像素格式数据大小
                // 由于预览frame不需要用，所以这里给buffer宽高就可以
                buffers = new byte[BUFFER_COUNT][
                        CameraManager.getInstance().getCameraParams().width *
                                CameraManager.getInstance().getCameraParams().height * 3 / 2];
            }

            for (int i = 0; i < BUFFER_COUNT; i++) {
                CameraManager.getInstance().addBuffer(buffers[i]);
            }
            try {
                CameraManager.getInstance().setPreviewTexture(surfaceTexture);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CameraManager.getInstance().startPreview();
            previewing = true;
        } catch (Exception e) {
            // If any step of the first attempt fails, the same swap restores [A, B, C] and the
            // open sequence repeats. Here a setPreviewTexture failure aborts the attempt instead
            // of being ignored, and previewing is left unchanged.
            try {
                // swap the first and second item
                cameraParamsList.add(0, cameraParamsList.remove(1));
                CameraManager.getInstance().openCamera();
                CameraManager.getInstance().setPreviewCallback(previewCallback);

                if (buffers == null) {
                    // 一个宽和高和 frameformat 可以唯一确定一个准确的像素格式数据大小
                    // 由于预览frame不需要用，所以这里给buffer宽高就可以
                    buffers = new byte[BUFFER_COUNT][
                            CameraManager.getInstance().getCameraParams().width *
                                    CameraManager.getInstance().getCameraParams().height * 3 / 2];
                }

                for (int i = 0; i < BUFFER_COUNT; i++) {
                    CameraManager.getInstance().addBuffer(buffers[i]);
                }

                CameraManager.getInstance().setPreviewTexture(surfaceTexture);
                CameraManager.getInstance().startPreview();
            } catch (Exception opException) {
                opException.printStackTrace();
                e.printStackTrace();
            }
        }
    }
}
