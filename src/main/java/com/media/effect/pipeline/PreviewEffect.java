/*
 * Concrete effect step for the camera preview. Loading the class registers a factory under
 * previewEffectKey, and all frame work comes from EffectProcessor. It declares the preview source
 * as its single dependency.
 */
package com.media.effect.pipeline;

import android.content.Context;

import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.PipelineProcessor;
import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.beauty.effect.pipeline.key.ProcessorRegistry;
import com.media.beauty.effect.pipeline.source.PreviewSource;

import java.util.Collections;
import java.util.List;

public class PreviewEffect extends EffectProcessor {
    public static final PipelineKey previewEffectKey = PipelineKeys.create("previewEffect", true);

    static {
        // Registration runs in a static initializer, so the factory exists only after this class
        // is loaded.
        ProcessorRegistry.register(previewEffectKey, new ProcessorRegistry.Factory() {

            @Override
            public PipelineProcessor create(Context context, PipelineConfig settings) {
                return new PreviewEffect();
            }
        });
    }

    @Override
    public PipelineKey getEffectKey() {
        return previewEffectKey;
    }

    @Override
    public List<PipelineKey> getRequiredKeys() {
       // Declares PreviewSource.KEY as the only required key, tying this step to a pipeline that
       // has a preview source.
       return Collections.<PipelineKey>singletonList(PreviewSource.KEY);
    }
}
