// Stand-in for AndroidX recyclerview's LinearSmoothScroller (an AAR): scrolls a RecyclerView to its target item at a speed per pixel.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {

	private final DisplayMetrics mDisplayMetrics;

	public LinearSmoothScroller(Context context) {
		mDisplayMetrics = context.getResources().getDisplayMetrics();
	}

	protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
		return 25f / displayMetrics.densityDpi;
	}

	@Override
	protected int calculateTimeForScrolling(int dx) {
		return (int) Math.ceil(Math.abs(dx) * calculateSpeedPerPixel(mDisplayMetrics));
	}
}
