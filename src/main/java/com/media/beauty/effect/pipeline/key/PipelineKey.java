/*
 * Names a pipeline entry and marks whether it is a processor.
 */
package com.media.beauty.effect.pipeline.key;

/**
 * Names one entry of the effect pipeline: a processor (registered in ProcessorRegistry) or a
 * resource that processors read. Made only by PipelineKeys, one instance a name.
 */
public final class PipelineKey {
	private final String name;
	private final boolean processor;

	/**
	 * Package-private, so keys come only from PipelineKeys; equality is identity, which works for
	 * map keys because each name gets one instance.
	 */
	PipelineKey(String name, boolean processor) {
		this.name = name;
		this.processor = processor;
	}

	public boolean isProcessor() {
		return processor;
	}

	@Override
	public String toString() {
		return name;
	}
}
