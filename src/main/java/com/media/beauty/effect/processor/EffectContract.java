/*
 * Namespace for the Callback type; the callback itself declares no methods.
 */
package com.media.beauty.effect.processor;

/** What the effect steps of the pipeline report to. */
public interface EffectContract {
	interface Callback {
	}
}
