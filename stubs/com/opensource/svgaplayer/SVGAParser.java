// Stand-in for the SVGA player's SVGAParser (not served): reads an SVGA file (zip with movie.spec, or zlib-packed) off the main thread and reports on it.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

	public interface ParseCompletion {
		void onComplete(SVGAVideoEntity videoItem);

		void onError();
	}

	private static final ExecutorService WORKER = Executors.newCachedThreadPool();
	private static final int DEFAULT_FPS = 20;
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * The context goes unused because this stub keeps no cache directory, unlike SVGAParser, which
	 * caches downloaded and decoded files on disk.
	 */
	public SVGAParser(Context context) {
	}

	public void parse(final URL url, final ParseCompletion completion) {
		WORKER.execute(() -> {
			try (InputStream in = url.openStream()) {
				deliver(decode(readAll(in)), completion);
			} catch (Exception e) {
				deliver(null, completion);
			}
		});
	}

	/**
	 * cacheKey is ignored here; SVGAParser uses it to store and reuse a decoded file.
	 */
	public void parse(final InputStream inputStream, final String cacheKey, final ParseCompletion completion,
			final boolean closeInputStream) {
		WORKER.execute(() -> {
			SVGAVideoEntity entity = null;
			try {
				entity = decode(readAll(inputStream));
			} catch (Exception ignored) {
				// reported as an error below
			} finally {
				if (closeInputStream) {
					try {
						inputStream.close();
					} catch (IOException ignored) {
						// nothing left to do
					}
				}
			}
			deliver(entity, completion);
		});
	}

	private void deliver(final SVGAVideoEntity entity, final ParseCompletion completion) {
		main.post(() -> {
			if (entity != null) {
				completion.onComplete(entity);
			} else {
				completion.onError();
			}
		});
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static SVGAVideoEntity decode(byte[] data) throws Exception {
		if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
			return decodeZip(data);
		}
		// In SVGA a zlib stream holds a protobuf MovieEntity, which is read for sprites, frames
		// and fps; here only the PNG bytes inside it are kept, and fps and frames fall back to the
		// defaults.
		if (data.length > 2 && (data[0] & 0xff) == 0x78) {
			Inflater inflater = new Inflater();
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IOException("truncated SVGA data");
				}
				out.write(buffer, 0, n);
			}
			inflater.end();
			List<Bitmap> images = new ArrayList<>();
			collectPngs(out.toByteArray(), images);
			return entity(null, images);
		}
		throw new IOException("not an SVGA file");
	}

	private static SVGAVideoEntity decodeZip(byte[] data) throws Exception {
		JSONObject movie = null;
		List<Bitmap> images = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				byte[] bytes = readAll(zip);
				if (entry.getName().endsWith("movie.spec")) {
					movie = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optJSONObject("movie");
				} else {
					collectPngs(bytes, images);
				}
			}
		}
		return entity(movie, images);
	}

	private static SVGAVideoEntity entity(JSONObject movie, List<Bitmap> images) {
		JSONObject viewBox = movie == null ? null : movie.optJSONObject("viewBox");
		int width = viewBox != null ? viewBox.optInt("width") : 0;
		int height = viewBox != null ? viewBox.optInt("height") : 0;
		if ((width == 0 || height == 0) && !images.isEmpty()) {
			width = images.get(0).getWidth();
			height = images.get(0).getHeight();
		}
		int fps = movie != null ? movie.optInt("fps", DEFAULT_FPS) : DEFAULT_FPS;
		int frames = movie != null ? movie.optInt("frames", fps) : fps;
		return new SVGAVideoEntity(width, height, fps, frames, images);
	}

	/** Decodes every PNG image found in the bytes (the images that the animation's sprites show). */
	private static void collectPngs(byte[] data, List<Bitmap> images) {
		for (int i = 0; i + 8 <= data.length; i++) {
			if ((data[i] & 0xff) == 0x89 && data[i + 1] == 'P' && data[i + 2] == 'N' && data[i + 3] == 'G') {
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, i, data.length - i);
				if (bitmap != null) {
					images.add(bitmap);
				}
			}
		}
	}
}
