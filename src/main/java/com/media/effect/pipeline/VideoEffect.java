/*
 * Concrete effect step for video frames. Loading the class registers a factory under
 * videoEffectKey, and all frame work comes from EffectProcessor. It declares the video source as
 * its single dependency.
 */
package com.media.effect.pipeline;

import android.content.Context;

import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.PipelineProcessor;
import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.beauty.effect.pipeline.key.ProcessorRegistry;
import com.media.beauty.effect.pipeline.source.VideoSource;

import java.util.Collections;
import java.util.List;

public class VideoEffect extends EffectProcessor {
    public static final PipelineKey videoEffectKey = PipelineKeys.create("videoEffect", true);

    static {
        // Registration runs in a static initializer, so the factory exists only after this class
        // is loaded.
        ProcessorRegistry.register(videoEffectKey, new ProcessorRegistry.Factory() {

            @Override
            public PipelineProcessor create(Context context, PipelineConfig settings) {
                return new VideoEffect();
            }
        });
    }

    @Override
    public PipelineKey getEffectKey() {
        return videoEffectKey;
    }

    @Override
    public List<PipelineKey> getRequiredKeys() {
        // Declares VideoSource.KEY as the only required key, tying this step to a pipeline that
        // has a video source.
        return Collections.<PipelineKey>singletonList(VideoSource.KEY);
    }
}
