/*
 * Base of a pipeline step: it keeps the latest resource snapshot pushed by PipelineConfig, reports
 * its key, required keys, pass count, order and type, and turns an input frame into a result.
 */
package com.media.beauty.effect.pipeline;

import com.media.beauty.effect.pipeline.key.PipelineKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One step of the effect pipeline; T is the type of the step's callback. The base step hands the
 * frame on unchanged.
 */
public abstract class PipelineProcessor<T> {
	/**
	 * Starts empty so hasKey answers false before the first snapshot arrives.
	 */
	private Map<PipelineKey, Object> resources = Collections.emptyMap();

	protected void setupResources(Map<PipelineKey, Object> resources) {
		this.resources = resources;
	}

	protected boolean hasKey(PipelineKey key) {
		return resources.containsKey(key);
	}

	public abstract PipelineKey getEffectKey();

	/** Keys that the configuration must hold before this step is built. */
	public List<PipelineKey> getRequiredKeys() {
		return Collections.emptyList();
	}

	public abstract int getPassCount();

	public abstract int getOrder();

	public abstract int getType();

	/**
	 * Subclasses override this; the default returns the input texture and size untouched.
	 */
	public ProcessResult process(ProcessInput input) {
		return new ProcessResult(input.texture, input.size);
	}
}
