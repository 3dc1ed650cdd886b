/*
 * Moves the view under a one-finger drag by re-laying it out at a new position. The screen size
 * set through the setters bounds the move. Touches still reach ImageView's own handling after the
 * move.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view that follows a one-finger drag and stays within the screen size it is given.
 */
public class DragImageView extends ImageView {
	private Activity mActivity;
	private int screen_W;
	private int screen_H;
	private float lastX;
	private float lastY;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		mActivity = activity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because getX is relative to the view, which
				// moves with each step.
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				lastX = event.getRawX();
				lastY = event.getRawY();
				moveBy(dx, dy);
				break;
			default:
				break;
		}
		super.onTouchEvent(event);
		return true;
	}

	/** Moves the view by the finger's move, keeping it on the screen. */
	private void moveBy(int dx, int dy) {
		int left = clamp(getLeft() + dx, screen_W - getWidth());
		int top = clamp(getTop() + dy, screen_H - getHeight());
		layout(left, top, left + getWidth(), top + getHeight());
	}

	private static int clamp(int value, int max) {
		// max is the screen size minus the view's size. For a 200-wide view on a 1080 screen, left
		// stays in 0..880. For a 1200-wide view, max is -120 and left stays in -120..0, so the
		// view still covers the screen.
		if (max < 0) {
			return Math.max(max, Math.min(0, value));
		}
		return Math.max(0, Math.min(max, value));
	}
}
