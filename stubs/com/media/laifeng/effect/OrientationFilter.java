// Stand-in for the GL filter that turns a camera's texture upright: hands the texture on as it is.
package com.media.laifeng.effect;

public class OrientationFilter {

	public OrientationFilter(boolean front) {
	}

	public int apply(int texture) {
		return texture;
	}

	public void reset() {
	}

	public void release() {
	}
}
