/*
 * Shows camera preview frames on the GL thread. When the surface is created, it makes an external
 * OES texture, wraps it in a SurfaceTexture, and starts the camera into it. It then asks the view
 * to redraw whenever a new frame arrives. Each draw copies the newest frame into that texture and
 * paints it across the viewport through QuadDrawer. The eglContext field is public so the view's
 * context factory can store and reuse the context there.
 */
package com.media.laifeng.user.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.media.laifeng.user.CameraPreview;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * 显示Render
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SurfaceRenderer implements GLSurfaceView.Renderer {
    public EGLContext eglContext;
    private SurfaceTexture surfaceTexture;

    private Context context;
    private GLSurfaceView glView;

    private int textureId = -1;

    private CameraPreview cameraPreview;

    private QuadDrawer quadDrawer;

    public SurfaceRenderer(GLSurfaceView contextView){
        this.glView = contextView;
        context = contextView.getContext();

        cameraPreview = new CameraPreview();
        quadDrawer= new QuadDrawer(context);
    }



    /**
     * The view only draws on demand, so without this request the preview would never update.
     */
    private void requestRender(SurfaceTexture mSurfaceTex) {
        glView.requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // This must run on the thread whose GL context owns the texture, which onDrawFrame does.
        // It replaces the texture contents with the latest camera frame.
        surfaceTexture.updateTexImage();
        quadDrawer.draw();
    }



    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(1f, 0, 0, 0);

        int[] textures = new int[1];
        // This single texture name becomes the SurfaceTexture's target, so it is bound as
        // GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D.
        GLES20.glGenTextures(1, textures, 0);


        //禁用深度测试、背面剔除和混合
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);

        //2.激活纹理单元。
        //必须先用glactivetexture选择要作用的纹理单位
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //绑定外部纹理
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

        //3 .纹理过滤函数

        //缩小过滤，线性插值
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        //放大过滤，线性插值
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        //4. GL_TEXTURE_WRAP_S表示在s方向上如果纹理坐标小于0或大于1时该如何处理（对应于二维坐标中的x）
        //GL_TEXTURE_WRAP_T表示在t方向上如果纹理坐标小于0或大于1时该如何处理（对应于二维坐标中的y）

        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);


        // This needs the GL context that is current during onSurfaceCreated.
        quadDrawer.init();

        //5 定义 SurfaceTexture 对象
        surfaceTexture = new SurfaceTexture(textures[0]);
        // The listener may fire on another thread. It only requests a render and leaves
        // updateTexImage to the GL thread.
        surfaceTexture.setOnFrameAvailableListener(mSurfaceTex -> requestRender(mSurfaceTex));

        // 6打开相机预览
        cameraPreview.start(surfaceTexture);
    }
}
