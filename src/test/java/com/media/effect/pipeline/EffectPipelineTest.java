/*
 * Checks the effect pipeline's keys and processor registry under Robolectric. A name maps to one
 * key of one kind. The registry builds a processor only when the configuration holds the source
 * that processor needs. An engine stored in the configuration after the build is the one the built
 * processor uses. The fake Engine records each call it receives, so a test can compare the order
 * of calls and the textures passed as one string.
 */
package com.media.effect.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Size;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.PipelineProcessor;
import com.media.beauty.effect.pipeline.ProcessInput;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.beauty.effect.pipeline.key.ProcessorRegistry;
import com.media.beauty.effect.pipeline.source.PreviewSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectPipelineTest {

	/** Records what the pipeline asks of the effect engine; processFrame answers as told. */
	private static class Engine implements EffectProcessor.EffectInterface {
		/**
		 * Each processFrame and prepareEffect call, in order, as "process dst src WxH" and
		 * "prepare dst src"; the last test compares its toString.
		 */
		final List<String> calls = new ArrayList<>();
		final boolean ok;

		Engine(boolean ok) {
			this.ok = ok;
		}

		@Override
		public int allocateTexture(int w, int h) {
			// A fixed id, which the last test expects back as the output texture and as dst in
			// both recorded calls.
			return 42;
		}

		@Override
		public boolean processFrame(int dstTexId, int srcTexId, int w, int h, BytedEffectConstants.Rotation rotation, long ts) {
			calls.add("process " + dstTexId + " " + srcTexId + " " + w + "x" + h);
			return ok;
		}

		@Override
		public void prepareEffect(int dstTextureId, int srcTextureId, int w, int h) {
			calls.add("prepare " + dstTextureId + " " + srcTextureId);
		}
	}

	private static ProcessInput frame() {
		// Source texture 7 and size 720x1280 are what the expected "process 42 7 720x1280" reads
		// back.
		return new ProcessInput(7, new Size(720, 1280), BytedEffectConstants.Rotation.ROTATE_0, 1L);
	}

	@Test
	public void keysAreOneANameAndOfOneKind() {
		// The same name and kind must yield the very instance PreviewEffect holds, not an equal
		// copy.
		assertSame(PipelineKeys.create("previewEffect", true), PreviewEffect.previewEffectKey);
		try {
			// The one-argument form, for a name already made with the flag, must throw
			// IllegalArgumentException.
			PipelineKeys.create("previewEffect");
			fail("a processor key was made again as a resource key");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void registryBuildsOnlyWhatTheConfigurationCanFeed() {
		PipelineConfig config = new PipelineConfig();
		try {
			// An empty configuration has no PreviewSource entry, so building must fail with
			// IllegalStateException.
			ProcessorRegistry.create(PreviewEffect.previewEffectKey, RuntimeEnvironment.getApplication(), config);
			fail("built without its preview source");
		} catch (IllegalStateException expected) {
		}
		config.set(PreviewSource.KEY, new Object());
		PipelineProcessor first = ProcessorRegistry.create(PreviewEffect.previewEffectKey, RuntimeEnvironment.getApplication(), config);
		PipelineProcessor second = ProcessorRegistry.create(VideoEffect.videoEffectKey, RuntimeEnvironment.getApplication(), withVideoSource());
		assertTrue(first instanceof PreviewEffect);
		assertTrue(second instanceof VideoEffect);
		// A key that no processor was registered under gives null rather than an exception.
		assertNull(ProcessorRegistry.create(PipelineKeys.create("unregistered", true), RuntimeEnvironment.getApplication(), config));
	}

	private static PipelineConfig withVideoSource() {
		PipelineConfig config = new PipelineConfig();
		config.set(com.media.beauty.effect.pipeline.source.VideoSource.KEY, new Object());
		return config;
	}

	@Test
	public void aChangedEngineReachesTheBuiltProcessor() {
		PipelineConfig config = new PipelineConfig();
		config.set(PreviewSource.KEY, new Object());
		config.set(EffectProcessor.effectInterfaceKey, new Engine(true));
		EffectProcessor processor = (EffectProcessor) ProcessorRegistry.create(PreviewEffect.previewEffectKey, RuntimeEnvironment.getApplication(), config);

		Engine failing = new Engine(false);
		// The engine is swapped after the build, so the assertions below show that the built
		// processor reaches the new engine.
		config.set(EffectProcessor.effectInterfaceKey, failing);
		// The output is still the allocated texture 42, even though this engine's processFrame
		// returns false.
		assertEquals(42, processor.process(frame()).texture);
		// The calls must come in this order: processFrame first, then prepareEffect with the same
		// dst and src.
		assertEquals("[process 42 7 720x1280, prepare 42 7]", failing.calls.toString());
	}
}
