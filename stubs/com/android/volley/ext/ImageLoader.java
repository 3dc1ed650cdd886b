// Stand-in for the modified Volley ImageLoader that the app was built with: Volley's own ImageLoader
// with the shared instance and the display calls that the app makes.
package com.android.volley.ext;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {
	private static ImageLoader instance;

	private final RequestQueue queue;

	private ImageLoader(RequestQueue queue) {
		super(queue, new MemoryCache());
		this.queue = queue;
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()));
		}
		return instance;
	}

	public ImageContainer displayImage(String url, ImageView view) {
		return displayImage(url, view, 0, getImageListener(view, 0, 0));
	}

	public ImageContainer displayImage(String url, ImageView view, ImageListener listener) {
		return displayImage(url, view, 0, listener);
	}

	public ImageContainer displayImage(String url, ImageView view, int placeholderResId) {
		return displayImage(url, view, placeholderResId, getImageListener(view, placeholderResId, placeholderResId));
	}

	/** Shows the placeholder until the image comes; the listener puts it in the view, called only with a picture. */
	public ImageContainer displayImage(String url, ImageView view, int placeholderResId, ImageListener listener) {
		if (placeholderResId != 0) {
			view.setImageResource(placeholderResId);
		}
		if (url == null || url.length() == 0) {
			return null;
		}
		return get(url, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley first answers with a null bitmap while a request that is not cached is
				// still under way; that answer stops here, so the listener never sees it and the
				// placeholder stays in the view.
				if (response.getBitmap() != null) {
					listener.onResponse(response, isImmediate);
				}
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
	}

	public ImageContainer displayShowImage(String url, ImageView view, ImageListener listener) {
		return displayImage(url, view, 0, listener);
	}

	public void clearDiscCache(Context context) {
		queue.getCache().clear();
	}

	private static class MemoryCache implements ImageCache {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	}
}
