/*
 * A view shown during live publishing that turns publisher error codes and camera start events
 * into calls on one registered LivingStartListener. The renderer comes from the parent class,
 * which builds it inside its own constructor. Because of that, it is ready as soon as this
 * constructor returns. Start, stop and failure are all reported through the same listener.
 */
package com.media.laifeng.user;

import android.content.Context;
import android.util.AttributeSet;

import com.media.laifeng.camera.CameraCallback;
import com.media.laifeng.user.render.SurfaceRenderer;
import com.media.live.PublisherManager;

/**
 * 用户端正在直播视图
 *
 * 用于正在直播时显示视图
 */

public class UserLivingView extends UserRenderSurfaceView implements PublisherManager.PublishCallback {
    private final CameraCallback cameraListener = new CameraListener();
    private LivingStartListener livingListener;
    protected SurfaceRenderer renderer;

    public interface LivingStartListener{
        /**
         * Callback for publish fail.
         *
         * Receiver need implements this callback to know publish failed.
         */
        void onPublishFailed(int code);

        /**
         *Callback for living started.
         */
        void onLivingStarted();

        /**
         *Callback for living stopped
         * */
        void onLivingStopped();
    }

    public UserLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Valid here because the superclass constructor has already run initSurface, which created
        // the renderer.
        renderer = getRenderer();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPublishError(int errCode) {
        // Code 0 counts as a normal stop, not a failure. Any other value, negative ones included,
        // goes to onPublishFailed.
        if (0 == errCode) {
            livingListener.onLivingStopped();
        } else {
            livingListener.onPublishFailed(errCode);
        }
    }

    /**
     * Set living started listener.
     */
    public void setLivingStartListener(LivingStartListener livingStartListener){
        // Only one listener is kept, so a later call replaces the earlier one.
        livingListener = livingStartListener;
    }

    public void setRemoteVolume(int volume){
    }


    private class CameraListener implements CameraCallback{
        @Override
        public void onLivingStarted() {
            livingListener.onLivingStarted();
        }

        @Override
        public void onLevelChanged(int curLevel) {
        }
    }
}
