// Stand-in for the GL texture rotator: keeps the rotation and hands the texture on as it is.
package com.media.laifeng.effect.filter;

public class Rotator {
	private int rotation;

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int rotate(int texture, boolean flip) {
		return texture;
	}

	public void reset() {
	}

	public void release() {
	}
}
