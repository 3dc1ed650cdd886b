/*
 * Turns touches into the zoom and pan calls of ImageViewTouchBase. Every event goes to a pinch
 * detector, and while no pinch is running it also goes to a tap, double-tap and drag detector. The
 * base class clamps the scale and keeps the image over the view after each call. Images come from
 * a Volley ImageLoader, and only one request is held at a time.
 */
package com.alsania.utils.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.ImageLoader;

/**
 * Zoomable image: pinch or double tap zooms, a drag pans, a single tap goes to the listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnImageViewTouchSingleTapListener singleTapListener;
	private ImageLoader.ImageContainer imageContainer;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The double tap toggles between fit (scale 1) and MAX_SCALE / 2, about the tap
				// point: at scale 1 it zooms to 2, and at scale 2.5 it goes back to 1.
				zoomTo(getScale() > 1f ? 1f : MAX_SCALE / 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the previous position minus the new one, so they are
				// negated to move the image with the finger.
				panBy(-distanceX, -distanceY);
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		singleTapListener = listener;
	}

	/** Loads the url through the loader; the listener gets the result. */
	public void setImageUrl(String url, ImageLoader imageLoader, ImageLoader.ImageListener listener) {
		// A request that is still pending is cancelled, so that an older url's result does not
		// reach the listener after a newer one. The listener, not this method, puts the image in
		// the view.
		if (imageContainer != null) {
			imageContainer.cancelRequest();
		}
		imageContainer = imageLoader.get(url, listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Skipping the gesture detector during a pinch keeps a two-finger pinch from also panning.
		// Returning true keeps the rest of the gesture coming to this view.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
