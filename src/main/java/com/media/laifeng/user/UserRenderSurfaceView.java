/*
 * Sets up a GLSurfaceView for OpenGL ES 2.0 that draws only when asked to, with SurfaceRenderer
 * doing the drawing. A custom context factory stores the created EGL context on the renderer. On
 * later create calls it returns that stored context instead of making a new one. When the surface
 * is destroyed, the shared CameraManager stops its preview and is released.
 */
package com.media.laifeng.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.user.render.SurfaceRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * GLSurfaceView that renders the camera preview
 */
public class UserRenderSurfaceView extends GLSurfaceView {
    private SurfaceRenderer renderer;


    public UserRenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }


    private void initSurface() {
        setKeepScreenOn(true); //防止锁屏
        renderer = new SurfaceRenderer(this);
        // The context factory and client version must be set before setRenderer, because
        // GLSurfaceView rejects these settings once a renderer is set.
        setEGLContextFactory(new EglContextFactory(renderer));
        setEGLContextClientVersion(2);

        setRenderer(renderer);
        // This must come after setRenderer, which creates the GL thread it acts on. In this mode,
        // frames are drawn only when requestRender is called, and the renderer calls it as camera
        // frames arrive.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        SurfaceHolder holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(holderCallback);
    }

    public SurfaceRenderer getRenderer(){
        return renderer;
    }

    private final SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        @TargetApi(9)
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().release();

        }
    };


    private static class EglContextFactory implements GLSurfaceView.EGLContextFactory {
        private final SurfaceRenderer renderer;

        public EglContextFactory(SurfaceRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public EGLContext createContext(EGL10 egl10, EGLDisplay eGLDisplay,
                                        EGLConfig eGLConfig) {
            // Asks for an ES 2 context, matching the client version set on the view.
            int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE};

            // The context is created only once. Later calls, for example after the surface is
            // recreated, return the stored context.
            if (renderer.eglContext == null) {
                renderer.eglContext = egl10.eglCreateContext(eGLDisplay,
                        eGLConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            }

            return renderer.eglContext;
        }

        @Override
        public void destroyContext(EGL10 egl10, EGLDisplay display,
                                   EGLContext context) {
            if (renderer.eglContext == null) {
                egl10.eglDestroyContext(display, context);
            }
        }
    }
}
