/*
 * Runs a per-frame effect pass inside the processing pipeline. During setup, the base class takes
 * an EffectInterface from the shared resource map. Each process call asks it for an output texture
 * of the input size and renders the effect from the input texture into that texture. If rendering
 * reports failure, it calls prepareEffect instead. The parent step's result is then returned with
 * its texture replaced by the new output, so later steps read the effected frame.
 */
package com.media.effect.pipeline;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.media.beauty.effect.pipeline.PipelineProcessor;
import com.media.beauty.effect.pipeline.ProcessInput;
import com.media.beauty.effect.pipeline.ProcessResult;
import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.beauty.effect.processor.EffectContract;
import com.media.beauty.util.trace.Tracer;

import java.util.Map;

public abstract class EffectProcessor extends PipelineProcessor<EffectContract.Callback> {

    /**
     * Resource-map key under which the pipeline owner places the EffectInterface implementation
     * that each subclass instance uses.
     */
    public static final PipelineKey effectInterfaceKey = PipelineKeys.create("effectInterface");

    public interface EffectInterface {
        // 分配纹理
        int allocateTexture(int w, int h);

        // 渲染一帧，执行特效
        boolean processFrame(final int dstTexId,
                             final int srcTexId,
                             final int w,
                             final int h,
                             final BytedEffectConstants.Rotation rotation,
                             final long ts);

        // 特效处理失败时调用
        void prepareEffect(final int dstTextureId,
                           final int srcTextureId,
                           final int w,
                           final int h);
    }


    /**
     * Stays null until setupResources finds effectInterfaceKey. process dereferences it directly,
     * so the key must be present in the resources before the first frame.
     */
    private EffectInterface effectInterface;

    @Override
    protected void setupResources(Map<PipelineKey, Object> resources) {
        super.setupResources(resources);
        // Assignment happens only when the key exists, so a map without it leaves the field
        // unchanged.
        if (hasKey(effectInterfaceKey)) {
            effectInterface = (EffectInterface) resources.get(effectInterfaceKey);
        }
    }

    @Override
    public int getPassCount() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public ProcessResult process(ProcessInput request) {
        // Allocates a fresh output texture each frame; the new one is passed as
        // processFrame's dstTexId and the input texture as srcTexId, so the argument order here matters.
        Tracer.begin("effectProcess");
        int out = effectInterface.allocateTexture(request.size.getWidth(), request.size.getHeight());
        // A false return does not abort the frame: prepareEffect receives the same destination and
        // source textures, and out is still returned.
        if (!effectInterface.processFrame(
                out,
                request.texture,
                request.size.getWidth(),
                request.size.getHeight(),
                request.rotation,
                request.timestamp)) {
            effectInterface.prepareEffect(out, request.texture, request.size.getWidth(), request.size.getHeight());
        }

        // The trace is ended before calling the parent, so the effectProcess span covers only the
        // allocation and rendering above.
        Tracer.end("effectProcess");
        // The parent's result object is kept for its other fields, but its texture is overwritten
        // with out.
        ProcessResult res = super.process(request);
        res.texture = out;

        return res;
    }
}
