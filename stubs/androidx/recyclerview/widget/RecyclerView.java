// Stand-in for AndroidX RecyclerView (an AAR): binds its adapter's items into child views and lays them out through its LayoutManager, scrolling over them.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

	public static final int NO_POSITION = -1;
	public static final long NO_ID = -1;
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public abstract static class Adapter<VH extends ViewHolder> {
		private final ArrayList<RecyclerView> mViews = new ArrayList<>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
			onBindViewHolder(holder, position);
		}

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return NO_ID;
		}

		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		}

		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		}

		public final void notifyDataSetChanged() {
			for (RecyclerView rv : mViews) {
				rv.dataChanged(NO_POSITION);
			}
		}

		public final void notifyItemChanged(int position) {
			for (RecyclerView rv : mViews) {
				rv.dataChanged(position);
			}
		}

		public final void notifyItemRangeChanged(int positionStart, int itemCount) {
			// Every range, insert and remove notice falls back to a full rebind of all items with
			// no item animation, where AndroidX updates only the named positions and animates
			// them.
			notifyDataSetChanged();
		}

		public final void notifyItemInserted(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRangeInserted(int positionStart, int itemCount) {
			notifyDataSetChanged();
		}

		public final void notifyItemRemoved(int position) {
			notifyDataSetChanged();
		}

		public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
			notifyDataSetChanged();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;
		int mPosition = NO_POSITION;
		int mItemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

		public final int getAdapterPosition() {
			// Adapter and layout positions are the same value here; in AndroidX they can differ
			// while adapter updates are still pending.
			return mPosition;
		}

		public final int getLayoutPosition() {
			return mPosition;
		}

		public final int getItemViewType() {
			return mItemViewType;
		}
	}

	public static class LayoutParams extends MarginLayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	public static class State {
		int mItemCount;

		public int getItemCount() {
			return mItemCount;
		}
	}

	public abstract static class LayoutManager {
		RecyclerView mRecyclerView;

		public LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		public LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
			if (lp instanceof MarginLayoutParams) {
				return new LayoutParams((MarginLayoutParams) lp);
			}
			return new LayoutParams(lp);
		}

		public LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
			return new LayoutParams(c, attrs);
		}

		public boolean checkLayoutParams(LayoutParams lp) {
			return lp != null;
		}

		public boolean canScrollHorizontally() {
			return false;
		}

		public boolean canScrollVertically() {
			return false;
		}

		/**
		 * Measures the children and, when layout is set, places them in content coordinates.
		 * Returns the content's extent along the scroll direction, paddings included.
		 */
		abstract int fill(RecyclerView rv, int width, int height, boolean layout);

		public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
		}

		public void startSmoothScroll(SmoothScroller smoothScroller) {
			if (mRecyclerView != null) {
				smoothScroller.start(mRecyclerView);
			}
		}

		public int getItemCount() {
			Adapter<?> a = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
			return a != null ? a.getItemCount() : 0;
		}

		public int getChildCount() {
			return mRecyclerView != null ? mRecyclerView.getChildCount() : 0;
		}

		public View getChildAt(int index) {
			return mRecyclerView != null ? mRecyclerView.getChildAt(index) : null;
		}

		public int getPosition(View view) {
			return mRecyclerView.getChildAdapterPosition(view);
		}
	}

	public abstract static class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}
	}

	public abstract static class OnScrollListener {
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public abstract static class SmoothScroller {
		private int mTargetPosition = NO_POSITION;

		public void setTargetPosition(int targetPosition) {
			mTargetPosition = targetPosition;
		}

		public int getTargetPosition() {
			return mTargetPosition;
		}

		/** Time in ms to scroll the given number of pixels. */
		protected abstract int calculateTimeForScrolling(int dx);

		void start(RecyclerView rv) {
			int[] dest = rv.scrollDestination(mTargetPosition);
			if (dest == null) {
				rv.scrollToPosition(mTargetPosition);
				return;
			}
			int dx = dest[0] - rv.getScrollX();
			int dy = dest[1] - rv.getScrollY();
			rv.smoothScrollBy(dx, dy, calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy))));
		}
	}

	private Adapter mAdapter;
	private LayoutManager mLayout;
	private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
	private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
	private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
	private final ArrayList<Integer> mChangedPositions = new ArrayList<>();
	private final State mState = new State();
	private final Rect mTmpRect = new Rect();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private boolean mDataChanged;
	private int mPendingScrollPosition = NO_POSITION;
	private int mContentExtent;
	private int mScrollState = SCROLL_STATE_IDLE;
	private float mDownX, mDownY, mLastX, mLastY;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setLayoutManager(LayoutManager layout) {
		if (mLayout != null) {
			mLayout.mRecyclerView = null;
		}
		removeAllViews();
		mHolders.clear();
		scrollTo(0, 0);
		mLayout = layout;
		if (layout != null) {
			// A manager already attached to another RecyclerView is simply taken over here;
			// AndroidX throws IllegalArgumentException in that case.
			layout.mRecyclerView = this;
		}
		dataChanged(NO_POSITION);
	}

	public LayoutManager getLayoutManager() {
		return mLayout;
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mViews.remove(this);
			mAdapter.onDetachedFromRecyclerView(this);
		}
		removeAllViews();
		mHolders.clear();
		scrollTo(0, 0);
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mViews.add(this);
			adapter.onAttachedToRecyclerView(this);
		}
		dataChanged(NO_POSITION);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Ignored here; AndroidX uses a fixed size to avoid requesting a full relayout when the
	 * adapter's contents change.
	 */
	public void setHasFixedSize(boolean hasFixedSize) {
	}

	public void addItemDecoration(ItemDecoration decor) {
		mItemDecorations.add(decor);
		requestLayout();
		invalidate();
	}

	public void removeItemDecoration(ItemDecoration decor) {
		mItemDecorations.remove(decor);
		requestLayout();
		invalidate();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		mScrollListeners.add(listener);
	}

	public void removeOnScrollListener(OnScrollListener listener) {
		mScrollListeners.remove(listener);
	}

	public int getChildAdapterPosition(View child) {
		for (ViewHolder h : mHolders) {
			if (h.itemView == child) {
				return h.mPosition;
			}
		}
		return NO_POSITION;
	}

	public ViewHolder findViewHolderForAdapterPosition(int position) {
		// Any position with a holder returns it, even far off screen, since every item has a view
		// here; AndroidX returns null for items that are not laid out.
		return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
	}

	public void scrollToPosition(int position) {
		mPendingScrollPosition = position;
		mScroller.abortAnimation();
		requestLayout();
	}

	public void smoothScrollToPosition(int position) {
		if (mLayout != null) {
			mLayout.smoothScrollToPosition(this, mState, position);
		}
	}

	public void smoothScrollBy(int dx, int dy, int duration) {
		if (dx == 0 && dy == 0) {
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, Math.max(1, duration));
		postInvalidateOnAnimation();
	}

	void dataChanged(int position) {
		if (position == NO_POSITION) {
			mDataChanged = true;
		} else if (!mChangedPositions.contains(position)) {
			mChangedPositions.add(position);
		}
		requestLayout();
		invalidate();
	}

	/** Creates, binds and drops item views so that there is one bound view per adapter position. */
	@SuppressWarnings("unchecked")
	private void syncHolders() {
		int count = mAdapter != null ? mAdapter.getItemCount() : 0;
		mState.mItemCount = count;
		if (mDataChanged) {
			// Every adapter position gets its own view, kept and rebound on each full change;
			// AndroidX creates and binds only the items in view and recycles the rest.
			for (int p = 0; p < count; p++) {
				int type = mAdapter.getItemViewType(p);
				ViewHolder h = p < mHolders.size() ? mHolders.get(p) : null;
				if (h == null || h.mItemViewType != type) {
					if (h != null) {
						removeViewInLayout(h.itemView);
					}
					h = mAdapter.onCreateViewHolder(this, type);
					h.mItemViewType = type;
					ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
					LayoutParams rlp;
					if (lp == null) {
						rlp = mLayout.generateDefaultLayoutParams();
					} else if (lp instanceof LayoutParams && mLayout.checkLayoutParams((LayoutParams) lp)) {
						rlp = (LayoutParams) lp;
					} else {
						rlp = mLayout.generateLayoutParams(lp);
					}
					addViewInLayout(h.itemView, p, rlp, true);
					if (p < mHolders.size()) {
						mHolders.set(p, h);
					} else {
						mHolders.add(h);
					}
				}
				h.mPosition = p;
				mAdapter.onBindViewHolder(h, p);
			}
			while (mHolders.size() > count) {
				removeViewInLayout(mHolders.remove(mHolders.size() - 1).itemView);
			}
		} else {
			for (int p : mChangedPositions) {
				if (p >= 0 && p < mHolders.size()) {
					mAdapter.onBindViewHolder(mHolders.get(p), p);
				}
			}
		}
		mDataChanged = false;
		mChangedPositions.clear();
	}

	/** The sum of the decorations' offsets around a child. */
	Rect getItemDecorInsets(View child) {
		Rect insets = new Rect();
		for (ItemDecoration d : mItemDecorations) {
			mTmpRect.set(0, 0, 0, 0);
			d.getItemOffsets(mTmpRect, child, this, mState);
			insets.left += mTmpRect.left;
			insets.top += mTmpRect.top;
			insets.right += mTmpRect.right;
			insets.bottom += mTmpRect.bottom;
		}
		return insets;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (mLayout == null || mAdapter == null) {
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
			return;
		}
		syncHolders();
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		boolean vertical = !mLayout.canScrollHorizontally();
		mContentExtent = mLayout.fill(this, w, h, false);
		int width = w;
		int height = h;
		if (vertical && MeasureSpec.getMode(heightSpec) != MeasureSpec.EXACTLY) {
			height = MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST ? Math.min(h, mContentExtent) : mContentExtent;
		}
		if (!vertical && MeasureSpec.getMode(widthSpec) != MeasureSpec.EXACTLY) {
			width = MeasureSpec.getMode(widthSpec) == MeasureSpec.AT_MOST ? Math.min(w, mContentExtent) : mContentExtent;
		}
		if (vertical && MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
				|| !vertical && MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
			int cross = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				cross = Math.max(cross, vertical ? c.getMeasuredWidth() : c.getMeasuredHeight());
			}
			if (vertical) {
				width = cross + getPaddingLeft() + getPaddingRight();
			} else {
				height = cross + getPaddingTop() + getPaddingBottom();
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mLayout == null || mAdapter == null) {
			return;
		}
		syncHolders();
		mContentExtent = mLayout.fill(this, r - l, b - t, true);
		int[] dest = mPendingScrollPosition != NO_POSITION ? scrollDestination(mPendingScrollPosition) : null;
		mPendingScrollPosition = NO_POSITION;
		if (dest != null) {
			// Scrolling here moves the View's own scroll offset, so getScrollX and getScrollY
			// change; in AndroidX they stay 0, because children are offset instead and its
			// scrollTo only logs a warning.
			scrollTo(dest[0], dest[1]);
		} else if (mScroller.isFinished()) {
			scrollTo(clampX(getScrollX()), clampY(getScrollY()));
		}
	}

	/** Where the view must be scrolled to for the item to show, or null when it is not laid out. */
	int[] scrollDestination(int position) {
		if (position < 0 || position >= mHolders.size() || mLayout == null) {
			return null;
		}
		View child = mHolders.get(position).itemView;
		// The item's start edge is aligned with the padding, clamped to the scroll range, even
		// when it is already fully in view; AndroidX's LinearLayoutManager scrolls only the
		// minimum needed to make the position visible.
		if (mLayout.canScrollHorizontally()) {
			return new int[]{clampX(child.getLeft() - getPaddingLeft()), 0};
		}
		return new int[]{0, clampY(child.getTop() - getPaddingTop())};
	}

	private int clampX(int x) {
		if (mLayout == null || !mLayout.canScrollHorizontally()) {
			return 0;
		}
		return Math.max(0, Math.min(x, mContentExtent - getWidth()));
	}

	private int clampY(int y) {
		if (mLayout == null || !mLayout.canScrollVertically()) {
			return 0;
		}
		return Math.max(0, Math.min(y, mContentExtent - getHeight()));
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		for (ItemDecoration d : mItemDecorations) {
			d.onDraw(c, this, mState);
		}
	}

	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(clampX(mScroller.getCurrX()), clampY(mScroller.getCurrY()));
			postInvalidateOnAnimation();
		} else if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
			listener.onScrolled(this, l - oldl, t - oldt);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState == state) {
			return;
		}
		mScrollState = state;
		for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
			listener.onScrollStateChanged(this, state);
		}
	}

	public int getScrollState() {
		return mScrollState;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		if (mLayout == null || !mLayout.canScrollVertically()) {
			return false;
		}
		return direction < 0 ? getScrollY() > 0 : getScrollY() < clampY(Integer.MAX_VALUE);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mLayout == null || !mLayout.canScrollHorizontally()) {
			return false;
		}
		return direction < 0 ? getScrollX() > 0 : getScrollX() < clampX(Integer.MAX_VALUE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = e.getX();
				mDownY = mLastY = e.getY();
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
					setScrollState(SCROLL_STATE_DRAGGING);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLayout != null && mScrollState != SCROLL_STATE_DRAGGING) {
					float d = mLayout.canScrollHorizontally() ? e.getX() - mDownX : e.getY() - mDownY;
					if (Math.abs(d) > mTouchSlop) {
						startDrag(e);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mScrollState == SCROLL_STATE_DRAGGING) {
					setScrollState(SCROLL_STATE_IDLE);
				}
				break;
			default:
				break;
		}
		return mScrollState == SCROLL_STATE_DRAGGING;
	}

	private void startDrag(MotionEvent e) {
		mLastX = e.getX();
		mLastY = e.getY();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mLayout == null) {
			return false;
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = e.getX();
				mDownY = mLastY = e.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mScrollState != SCROLL_STATE_DRAGGING) {
					float d = mLayout.canScrollHorizontally() ? e.getX() - mDownX : e.getY() - mDownY;
					if (Math.abs(d) > mTouchSlop) {
						startDrag(e);
					}
				} else {
					scrollTo(clampX((int) (getScrollX() + mLastX - e.getX())),
							clampY((int) (getScrollY() + mLastY - e.getY())));
					mLastX = e.getX();
					mLastY = e.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting the finger stops the scroll at once with no fling; AndroidX flings with
				// the release velocity and reports SETTLING until it stops.
				setScrollState(SCROLL_STATE_IDLE);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams && (mLayout == null || mLayout.checkLayoutParams((LayoutParams) p));
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return mLayout != null ? mLayout.generateDefaultLayoutParams()
				: new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return mLayout != null ? mLayout.generateLayoutParams(getContext(), attrs) : new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return mLayout != null ? mLayout.generateLayoutParams(p) : new LayoutParams(p);
	}
}
