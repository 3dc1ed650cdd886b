// Stand-in for the GL texture rotator: hands the texture on as it is, at any rotation.
package com.media.laifeng.effect.filter;

public class Rotator {

	public void setRotation(int rotation) {
	}

	public int rotate(int texture, boolean flip) {
		return texture;
	}

	public void reset() {
	}

	public void release() {
	}
}
