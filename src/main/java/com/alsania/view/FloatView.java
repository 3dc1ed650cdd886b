/*
 * Makes a view draggable by touch. On ACTION_DOWN it records where the finger is inside the view.
 * On each ACTION_MOVE it places the view's top-left corner at the finger's screen position minus
 * that offset. The position is clamped so the view stays inside the display area below the status
 * bar. The new position is then reported to the move listener, which must be set before the first
 * drag.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alsania.utils.Utils;

public class FloatView extends LinearLayout {
	/**
	 * Holds the touch point relative to the view's own top-left, recorded at ACTION_DOWN.
	 */
	private float downX;
	private float downY;
	/**
	 * Holds the screen position of the finger, with the status bar height subtracted from Y.
	 */
	private float rawX;
	private float rawY;

	private WindowManager windowManager;
	private OnMoveListener moveListener;

	public FloatView(Context context) {
		super(context);
		initWindowManager();
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWindowManager();
	}

	public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWindowManager();
	}	
	
	private void initWindowManager() {
		windowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService("window");
	}

	private void updatePosition() {
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight=windowManager.getDefaultDisplay().getHeight()-Utils.getStatusBarHeight();
		
		int maxHeight=screenHeight-this.getHeight();
		// For example, with a 1080 px display and a 200 px view, maxWidth is 880, so a targetX of
		// -30 becomes 0 and a targetX of 950 becomes 880.
		int maxWidth=screenWidth-this.getWidth();
		
		
		final int targetX = (int) (rawX - downX);
		final int targetY = (int) (rawY - downY);
		
		int actualX = targetX >= 0 ? targetX : 0;
		actualX = actualX <= maxWidth ? actualX : maxWidth;
		
		int actualY = targetY >= 0 ? targetY : 0;
		actualY = actualY <= maxHeight ? actualY : maxHeight;
		
		layout(actualX, actualY, actualX + getWidth(), actualY + getHeight());
		moveListener.onMove(actualX, actualY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		rawX = event.getRawX();
		rawY = event.getRawY()-Utils.getStatusBarHeight();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updatePosition();
			break;
		default:
			break;
		}

		// Returning true claims the gesture, so the view goes on receiving ACTION_MOVE events
		// after ACTION_DOWN.
		return true;
	}

	public void setOnMoveListener(OnMoveListener moveListener) {
		this.moveListener = moveListener;
	}

	public interface OnMoveListener {
		void onMove(float x, float y);
	}

}
