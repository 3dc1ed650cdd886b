// Stand-in for SmartRefreshLayout (not served): pull down past a threshold to refresh, pull up at the end to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean enableRefresh = true;
	private boolean enableLoadMore = true;
	/**
	 * Only stored: nested scrolling from child views is not handled here, while SmartRefreshLayout
	 * takes part in nested scrolling when this is on.
	 */
	private boolean enableNestedScroll = true;
	private boolean noMoreData;
	private RefreshState state = RefreshState.None;
	private final int touchSlop;
	private final int triggerDistance = DensityUtil.dp2px(60);
	private float downY;
	private float offset;

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		return this;
	}

	public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		if (listener != null) {
			enableLoadMore = true;
		}
		return this;
	}

	public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
		enableLoadMore = enabled;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableNestedScroll(boolean enabled) {
		enableNestedScroll = enabled;
		return this;
	}

	@Override
	public boolean isEnableLoadMore() {
		return enableLoadMore;
	}

	/**
	 * The state changes at once, with no delay or animation, unlike SmartRefreshLayout, which
	 * animates its header back.
	 */
	public SmartRefreshLayout finishRefresh() {
		if (state == RefreshState.Refreshing) {
			state = RefreshState.None;
		}
		return this;
	}

	public SmartRefreshLayout finishLoadMore() {
		if (state == RefreshState.Loading) {
			state = RefreshState.None;
		}
		return this;
	}

	public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
		finishLoadMore();
		noMoreData = true;
		return this;
	}

	public RefreshState getState() {
		return state;
	}

	private View content() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** Starts a pull when the drag has gone past the slop in a direction the content can't scroll. */
	private boolean startPull(float dy, View content) {
		if (dy > touchSlop && enableRefresh && !ScrollBoundaryUtil.canScrollUp(content)) {
			state = RefreshState.PullDownToRefresh;
			return true;
		}
		if (dy < -touchSlop && enableLoadMore && !noMoreData
				&& !ScrollBoundaryUtil.canScrollDown(content)) {
			state = RefreshState.PullUpToLoad;
			return true;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = content();
		if (content == null || state == RefreshState.Refreshing || state == RefreshState.Loading) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				offset = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				return startPull(ev.getY() - downY, content);
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = content();
		if (content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// no child took the gesture: follow it here
				downY = ev.getY();
				return state != RefreshState.Refreshing && state != RefreshState.Loading;
			case MotionEvent.ACTION_MOVE:
				if (state != RefreshState.PullDownToRefresh && state != RefreshState.PullUpToLoad
						&& !startPull(ev.getY() - downY, content)) {
					return true;
				}
				offset = ev.getY() - downY;
				// The content moves by half the finger's travel, with no header or footer shown,
				// where SmartRefreshLayout draws its header or footer in the gap.
				content.setTranslationY(offset / 2);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				content.setTranslationY(0);
				RefreshState pulled = state;
				if (pulled != RefreshState.PullDownToRefresh && pulled != RefreshState.PullUpToLoad) {
					return true;
				}
				state = RefreshState.None;
				boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
				if (released && pulled == RefreshState.PullDownToRefresh && offset >= triggerDistance) {
					state = RefreshState.Refreshing;
					noMoreData = false;
					if (refreshListener != null) {
						refreshListener.onRefresh(this);
					}
				} else if (released && pulled == RefreshState.PullUpToLoad && -offset >= triggerDistance) {
					state = RefreshState.Loading;
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore(this);
					}
				}
				offset = 0;
				return true;
			default:
				return false;
		}
	}
}
