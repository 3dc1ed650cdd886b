// Stand-in for AndroidX renderscript's ScriptIntrinsicBlur (support renderscript, native): a Gaussian blur in plain Java.
package androidx.renderscript;

public class ScriptIntrinsicBlur {

	private float mRadius = 5f;
	private Allocation mInput;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		if (radius <= 0 || radius > 25) {
			// This throws plain IllegalArgumentException; the AndroidX class throws its own
			// RSIllegalArgumentException, which is not a subclass of IllegalArgumentException.
			throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
		}
		mRadius = radius;
	}

	public void setInput(Allocation in) {
		mInput = in;
	}

	/** Blurs the input into out (same size), one pass across and one down. */
	public void forEach(Allocation out) {
		int w = mInput.width;
		int h = mInput.height;
		int r = (int) Math.ceil(mRadius);
		float sigma = 0.4f * mRadius + 0.6f;
		float[] kernel = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++) {
			kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
			sum += kernel[i + r];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
		int[] tmp = new int[w * h];
		pass(mInput.pixels, tmp, w, h, kernel, r, true);
		pass(tmp, out.pixels, w, h, kernel, r, false);
	}

	private static void pass(int[] src, int[] dst, int w, int h, float[] kernel, int r, boolean across) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float a = 0, red = 0, g = 0, b = 0;
				for (int k = -r; k <= r; k++) {
					int sx = across ? Math.max(0, Math.min(w - 1, x + k)) : x;
					int sy = across ? y : Math.max(0, Math.min(h - 1, y + k));
					int c = src[sy * w + sx];
					float f = kernel[k + r];
					a += f * (c >>> 24);
					red += f * ((c >> 16) & 0xff);
					g += f * ((c >> 8) & 0xff);
					b += f * (c & 0xff);
				}
				dst[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
			}
		}
	}

	public void destroy() {
	}
}
