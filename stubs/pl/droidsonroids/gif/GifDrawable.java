// Stand-in for android-gif-drawable's GifDrawable (an AAR): decodes a GIF file with Glide's GIF decoder and animates it on the main Looper.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class GifDrawable extends Drawable implements Animatable {

	private final StandardGifDecoder decoder;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap frame;
	private boolean running;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			showNextFrame();
			// Loops for ever, since the file's loop count is never read, while the library stops
			// after that many loops.
			handler.postAtTime(this, SystemClock.uptimeMillis() + Math.max(10, decoder.getNextDelay()));
		}
	};

	public GifDrawable(String filePath) throws IOException {
		// Reads and decodes the whole file up front with Glide's decoder, where the library
		// decodes natively.
		byte[] data = Files.readAllBytes(new File(filePath).toPath());
		decoder = new StandardGifDecoder(new SimpleBitmapProvider());
		if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
			throw new IOException("Not a readable GIF: " + filePath);
		}
		showNextFrame();
		start();
	}

	private void showNextFrame() {
		decoder.advance();
		Bitmap next = decoder.getNextFrame();
		if (next != null) {
			frame = next;
			invalidateSelf();
		}
	}

	/** Total time of one loop in milliseconds. */
	public int getDuration() {
		int total = 0;
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			total += decoder.getDelay(i);
		}
		return total;
	}

	public int getNumberOfFrames() {
		return decoder.getFrameCount();
	}

	@Override
	public void start() {
		if (!running && decoder.getFrameCount() > 1) {
			running = true;
			handler.postAtTime(nextFrame, SystemClock.uptimeMillis() + Math.max(10, decoder.getNextDelay()));
		}
	}

	@Override
	public void stop() {
		running = false;
		handler.removeCallbacks(nextFrame);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public int getIntrinsicWidth() {
		return decoder.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return decoder.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, null, getBounds(), paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
