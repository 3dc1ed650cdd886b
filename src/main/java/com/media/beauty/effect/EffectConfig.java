/*
 * Immutable holder of one licence string, set at construction and read through getLicense.
 */
package com.media.beauty.effect;

/** Settings of the effect SDK's resources: the licence file they start with. */
public class EffectConfig {
	private final String license;

	public EffectConfig(String license) {
		this.license = license;
	}

	public String getLicense() {
		return license;
	}
}
