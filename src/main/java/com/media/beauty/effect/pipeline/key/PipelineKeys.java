/*
 * Process-wide cache handing out one PipelineKey per name.
 */
package com.media.beauty.effect.pipeline.key;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the pipeline keys. A name gives one key for the whole process; asking for a name again
 * with another kind (processor or resource) is an error, because the two would collide in the
 * resource map and the registry.
 */
public final class PipelineKeys {
	/**
	 * Grows only: keys are never removed, so every distinct name asked for stays for the life of
	 * the process.
	 */
	private static final Map<String, PipelineKey> keys = new HashMap<>();

	private PipelineKeys() {
	}

	/**
	 * Makes or fetches a resource key, not a processor key.
	 */
	public static PipelineKey create(String name) {
		return create(name, false);
	}

	public static synchronized PipelineKey create(String name, boolean processor) {
		PipelineKey key = keys.get(name);
		if (key == null) {
			key = new PipelineKey(name, processor);
			keys.put(name, key);
		} else if (key.isProcessor() != processor) {
			throw new IllegalArgumentException("pipeline key " + name + " already made as another kind");
		}
		return key;
	}
}
