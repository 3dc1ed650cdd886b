// Stand-in for the SVGA player's SVGAImageView (not served): steps its SVGADrawable through the frames at the file's frame rate.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SVGACallback callback;
	private int loops;
	private int playedLoops;
	private int frame;
	private boolean animating;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			SVGADrawable drawable = svgaDrawable();
			if (!animating || drawable == null) {
				return;
			}
			int frames = Math.max(1, drawable.videoItem.frames);
			frame++;
			if (frame >= frames) {
				playedLoops++;
				if (loops > 0 && playedLoops >= loops) {
					stopAnimation();
					return;
				}
				frame = 0;
				if (callback != null) {
					callback.onRepeat();
				}
			}
			showFrame(drawable, frames);
			handler.postDelayed(this, 1000L / Math.max(1, drawable.videoItem.fps));
		}
	};

	public SVGAImageView(Context context) {
		super(context);
	}

	public SVGAImageView(Context context, AttributeSet attrs) {
		// XML attributes such as source, autoPlay and loopCount are ignored here, while SVGA's
		// view reads them and can load and start a file by itself.
		super(context, attrs);
	}

	private SVGADrawable svgaDrawable() {
		Drawable drawable = getDrawable();
		return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
	}

	private void showFrame(SVGADrawable drawable, int frames) {
		drawable.setCurrentFrame(frame);
		if (callback != null) {
			callback.onStep(frame, (frame + 1) / (double) frames);
		}
	}

	/** Plays this many times; 0 plays until stopped. */
	public void setLoops(int loops) {
		this.loops = loops;
	}

	public void setCallback(SVGACallback callback) {
		this.callback = callback;
	}

	public boolean isAnimating() {
		return animating;
	}

	public void startAnimation() {
		SVGADrawable drawable = svgaDrawable();
		if (drawable == null) {
			return;
		}
		handler.removeCallbacks(tick);
		animating = true;
		playedLoops = 0;
		frame = 0;
		showFrame(drawable, Math.max(1, drawable.videoItem.frames));
		handler.postDelayed(tick, 1000L / Math.max(1, drawable.videoItem.fps));
	}

	/** Ends play; the callback hears onFinished as it does when the last loop ends. */
	public void stopAnimation() {
		if (!animating) {
			return;
		}
		animating = false;
		handler.removeCallbacks(tick);
		if (callback != null) {
			callback.onFinished();
		}
	}
}
