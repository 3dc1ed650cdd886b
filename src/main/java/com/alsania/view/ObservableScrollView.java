/*
 * A ScrollView that forwards each scroll position change to one optional listener, passing itself
 * along with the new and old horizontal and vertical offsets.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnScrollChangedListener scrollListener;

	public interface OnScrollChangedListener {
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	public void setScrollListener(OnScrollChangedListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first; with no listener set, the change is handled only by the base
		// class.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
