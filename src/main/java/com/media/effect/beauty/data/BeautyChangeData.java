/*
 * Immutable value of one beauty change; CameraLivingView.changeBeauty turns module and feature
 * into the pipeline key "module/feature" and stores the value under it.
 */
package com.media.effect.beauty.data;

/** One beauty change for the effect engine: its module, the feature in it and the strength 0..1. */
public class BeautyChangeData {
	private final String module;
	private final String feature;
	private final double value;

	public BeautyChangeData(String module, String feature, double value) {
		this.module = module;
		this.feature = feature;
		this.value = value;
	}

	public String getModule() {
		return module;
	}

	public String getFeature() {
		return feature;
	}

	public double getValue() {
		return value;
	}
}
