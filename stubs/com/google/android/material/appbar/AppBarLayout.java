// Stand-in for Material's AppBarLayout (an AAR): a vertical LinearLayout that tells its listeners its offset (always 0 here: no scroll behaviour moves it).
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AppBarLayout extends LinearLayout {

	public interface OnOffsetChangedListener {
		void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
	}

	private final ArrayList<OnOffsetChangedListener> mListeners = new ArrayList<>();

	public AppBarLayout(Context context) {
		this(context, null);
	}

	public AppBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/** The children's scroll flags are not read, so nothing of the bar scrolls away. */
	public final int getTotalScrollRange() {
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (OnOffsetChangedListener listener : new ArrayList<>(mListeners)) {
			listener.onOffsetChanged(this, 0);
		}
	}
}
