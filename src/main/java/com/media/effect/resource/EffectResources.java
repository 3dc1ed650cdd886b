/*
 * Owns the optional night-scene and video super-resolution engines for an effect session. Callers
 * set the two public flags and the resource path, then call initResources to build only the
 * enabled engines with the license from the config. releaseResources frees whichever engines exist
 * and nulls them, so a repeated call does nothing.
 */
package com.media.effect.resource;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.NightScene;
import com.bytedance.labcv.effectsdk.VideoSR;
import com.media.beauty.effect.EffectConfig;

public class EffectResources {
    private BytedEffectConstants.ImageQualityType imageQuality;
    private String resourcePath;
    protected Context context;
    protected EffectConfig settings;

    public boolean videoSrEnabled = false;
    public boolean nightSceneEnabled = false;

    protected boolean enabled = false;

    protected NightScene nightScene;
    protected VideoSR videoSr;

    public EffectResources(Context context, EffectConfig settings) {
        this.context = context;
        this.settings = settings;
        imageQuality = BytedEffectConstants.ImageQualityType.IMAGE_QUALITY_TYPE_NONE;
    }

    public int releaseResources() {
        if (nightScene != null) {
            nightScene.release();
            nightScene = null;
        }

        if (videoSr != null ) {
            videoSr.release();
            videoSr = null;
        }

        return 0;
    }

    public int setResourcePath(String path) {
        this.resourcePath = path;
        return 0;
    }


    /**
     * The flags are read at call time, so changing them later has no effect until the next call.
     * setResourcePath must come first because VideoSR is initialised with resourcePath.
     */
    public void initResources() {
        if (nightSceneEnabled){
            nightScene = new NightScene();
            nightScene.init(settings.getLicense());
        }
        if (videoSrEnabled){
            videoSr = new VideoSR();
            videoSr.init(resourcePath, settings.getLicense());
        }
    }
}
