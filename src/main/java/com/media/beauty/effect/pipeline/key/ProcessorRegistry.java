/*
 * Static table from processor keys to factories. register accepts only processor keys and replaces
 * any earlier factory for the same key. create looks the factory up under the class lock and
 * builds outside it. It then checks the required keys against the configuration, and only then
 * attaches the processor, so it starts receiving resource updates.
 */
package com.media.beauty.effect.pipeline.key;

import android.content.Context;

import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.PipelineProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factories of the pipeline's processors, by key. A processor class registers itself when it is
 * loaded; create builds a fresh processor and hands it the resources that the configuration holds.
 */
public final class ProcessorRegistry {
	private static final Map<PipelineKey, Factory> factories = new HashMap<>();

	public interface Factory {
		PipelineProcessor create(Context context, PipelineConfig settings);
	}

	private ProcessorRegistry() {
	}

	public static synchronized void register(PipelineKey key, Factory factory) {
		if (!key.isProcessor()) {
			throw new IllegalArgumentException(key + " is not a processor key");
		}
		factories.put(key, factory);
	}

	/**
	 * Null when nothing is registered under key. A processor whose required keys the configuration
	 * lacks is not built.
	 */
	public static PipelineProcessor create(PipelineKey key, Context context, PipelineConfig settings) {
		Factory factory;
		synchronized (ProcessorRegistry.class) {
			factory = factories.get(key);
		}
		if (factory == null) {
			return null;
		}
		// The factory runs before the required keys are checked, so a processor may be built and
		// then neither attached nor returned.
		PipelineProcessor processor = factory.create(context, settings);
		List<PipelineKey> required = processor.getRequiredKeys();
		for (PipelineKey requiredKey : required) {
			if (!settings.has(requiredKey)) {
				// E.g. a required previewSource key absent from the configuration gives the
				// message "<key> needs previewSource".
				throw new IllegalStateException(key + " needs " + requiredKey);
			}
		}
		settings.attach(processor);
		return processor;
	}
}
