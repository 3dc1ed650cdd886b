// Stand-in for AndroidX renderscript's Element (support renderscript, native): the pixel type; only RGBA 8888 is used.
package androidx.renderscript;

public class Element {

	private Element() {
	}

	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
