/*
 * Pull-to-refresh view whose own listener type receives this subclass instead of the base
 * PullToRefreshView; it adapts that listener onto the base one.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh of the anchor and room lists: a PullToRefreshView whose listener is told
 * which of these views asks for a refresh.
 */
public class PullToRefreshAnchorView extends PullToRefreshView {

	public PullToRefreshAnchorView(Context context) {
		super(context);
	}

	public PullToRefreshAnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overloads rather than overrides the base setter, because the listener type differs.
	 * Null passes straight through, so the base listener is cleared.
	 */
	public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
		super.setOnHeaderRefreshListener(listener == null ? null : new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				listener.onHeaderRefresh(PullToRefreshAnchorView.this);
			}
		});
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshAnchorView view);
	}
}
