/*
 * Concrete effect step for still images. Loading the class registers a factory under
 * imageEffectKey so the pipeline can build an instance by key, and all frame work comes from
 * EffectProcessor.
 */
package com.media.effect.pipeline;

import android.content.Context;

import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.PipelineProcessor;
import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.beauty.effect.pipeline.key.ProcessorRegistry;

public class ImageEffect extends EffectProcessor {
    public static final PipelineKey imageEffectKey = PipelineKeys.create("imageEffect", true);

    static {
        // Registration runs in a static initializer, so it only takes effect once this class has
        // been loaded.
        ProcessorRegistry.register(imageEffectKey, new ProcessorRegistry.Factory() {

            @Override
            public PipelineProcessor create(Context context, PipelineConfig settings) {
                return new ImageEffect();
            }
        });
    }

    @Override
    public PipelineKey getEffectKey() {
        return imageEffectKey;
    }
}
