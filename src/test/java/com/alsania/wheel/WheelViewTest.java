/*
 * Checks that a WheelView over three labels reports changes of its current item. A single 50-pixel
 * upward drag, from y 200 to 150, moves item 0 to item 1 and the changing listener hears old 0,
 * new 1. Setting index 9 on three items leaves the current item at the last index, 2, which the
 * listener hears as well.
 */
package com.alsania.wheel;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void theChosenRateFollowsTheWheel() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[]{"+ 10", "+ 20", "+ 50"}));
		// Holds the old and new values of the last change; -1 means no change has been heard.
		final int[] chosen = {-1, -1};
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				chosen[0] = oldValue;
				chosen[1] = newValue;
			}
		});
		long now = SystemClock.uptimeMillis();
		// Down and move share one time stamp, so the move counts only for its distance, not its
		// speed.
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 150, 0));
		assertEquals(1, wheel.getCurrentItem());
		assertEquals(0, chosen[0]);
		assertEquals(1, chosen[1]);

		// 9 is beyond the last index of three items and ends at 2, not 9 mod 3, which would be 0.
		wheel.setCurrentItem(9);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(2, chosen[1]);
	}
}
