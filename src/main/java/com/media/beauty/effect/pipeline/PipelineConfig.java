/*
 * Shared store of pipeline resources keyed by PipelineKey and guarded by the object's own lock.
 * Every set builds a fresh snapshot and pushes it to each attached processor, and attach pushes
 * the current snapshot before adding a processor, so each processor holds the values as of its
 * last push.
 */
package com.media.beauty.effect.pipeline;

import com.media.beauty.effect.pipeline.key.PipelineKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pipeline's resources and parameters by key. Processors built from it are attached, and a
 * change of a value sets their resources up again, so the next frame uses it.
 */
public class PipelineConfig {
	private final Map<PipelineKey, Object> values = new HashMap<>();
	private final List<PipelineProcessor> processors = new CopyOnWriteArrayList<>();

	public synchronized boolean has(PipelineKey key) {
		return values.containsKey(key);
	}

	/** A null value removes the key. */
	public void set(PipelineKey key, Object value) {
		synchronized (this) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}
		// Processors are called outside the lock, each with its own unmodifiable snapshot; the
		// copy-on-write list lets attach run during this loop.
		for (PipelineProcessor processor : processors) {
			processor.setupResources(getResources());
		}
	}

	public synchronized Map<PipelineKey, Object> getResources() {
		return Collections.unmodifiableMap(new HashMap<>(values));
	}

	public void attach(PipelineProcessor processor) {
		processor.setupResources(getResources());
		processors.add(processor);
	}
}
