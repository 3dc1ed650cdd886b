/*
 * Mutable holder of a name and a WatermarkImage; both stay null until their setters run.
 */
package com.media.laifeng.video.watermark;

/** One watermark of the pushed video; a watermark with the same name replaces it. */
public class WatermarkConfig {
	private String name;
	private WatermarkImage image;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setImage(WatermarkImage image) {
		this.image = image;
	}
}
