// Stand-in for AndroidX viewpager's ViewPager (an AAR): shows its adapter's pages side by side, one screen wide, and switches between them.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Neither the current page nor the adapter's saved state survives recreation here, unlike
 * AndroidX, whose ViewPager keeps both through onSaveInstanceState.
 */
public class ViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private static final class ItemInfo {
		Object object;
		int position;
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private int mPageMargin;
	private Scroller mScroller;
	private int mScrollState = SCROLL_STATE_IDLE;
	private boolean mFirstLayout = true;
	private final ArrayList<ItemInfo> mItems = new ArrayList<>();
	private final List<OnPageChangeListener> mListeners = new ArrayList<>();
	private OnPageChangeListener mOnPageChangeListener;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			scrollTo(0, 0);
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			if (!mFirstLayout) {
				populate();
			}
		}
		requestLayout();
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOffscreenPageLimit(int limit) {
		mOffscreenPageLimit = Math.max(1, limit);
		if (!mFirstLayout) {
			populate();
		}
	}

	public int getOffscreenPageLimit() {
		return mOffscreenPageLimit;
	}

	public void setPageMargin(int marginPixels) {
		mPageMargin = marginPixels;
		requestLayout();
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		mListeners.remove(listener);
	}

	@Deprecated
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, !mFirstLayout);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false);
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		if (!always && item == mCurItem && !mItems.isEmpty()) {
			return;
		}
		boolean changed = item != mCurItem;
		mCurItem = item;
		if (!mFirstLayout) {
			populate();
		}
		if (changed) {
			for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
				l.onPageSelected(item);
			}
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(item);
			}
		}
		int destX = item * pageStride();
		if (smoothScroll && getWidth() > 0 && getScrollX() != destX) {
			setScrollState(SCROLL_STATE_SETTLING);
			mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0);
			postInvalidateOnAnimation();
		} else {
			mScroller.abortAnimation();
			scrollTo(destX, 0);
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private int pageStride() {
		return getWidth() - getPaddingLeft() - getPaddingRight() + mPageMargin;
	}

	/**
	 * There is no count check here, whereas AndroidX's populate throws IllegalStateException when
	 * the adapter's count changed without notifyDataSetChanged.
	 */
	void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		mAdapter.startUpdate(this);
		int start = Math.max(0, mCurItem - mOffscreenPageLimit);
		int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
		for (ItemInfo ii : new ArrayList<>(mItems)) {
			if (ii.position < start || ii.position > end) {
				mItems.remove(ii);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		ItemInfo current = null;
		for (int pos = start; pos <= end; pos++) {
			ItemInfo found = null;
			for (ItemInfo ii : mItems) {
				if (ii.position == pos) {
					found = ii;
				}
			}
			if (found == null) {
				found = new ItemInfo();
				found.position = pos;
				found.object = mAdapter.instantiateItem(this, pos);
				mItems.add(found);
			}
			if (pos == mCurItem) {
				current = found;
			}
		}
		mAdapter.setPrimaryItem(this, mCurItem, current != null ? current.object : null);
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	/**
	 * The current index is only clamped and no onPageSelected goes out; AndroidX moves the current
	 * page to where getItemPosition puts it and reports that change.
	 */
	void dataSetChanged() {
		int count = mAdapter.getCount();
		mAdapter.startUpdate(this);
		for (ItemInfo ii : new ArrayList<>(mItems)) {
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_NONE) {
				mItems.remove(ii);
				mAdapter.destroyItem(this, ii.position, ii.object);
			} else if (newPos != PagerAdapter.POSITION_UNCHANGED) {
				ii.position = newPos;
			}
		}
		mAdapter.finishUpdate(this);
		int item = Math.max(0, Math.min(mCurItem, count - 1));
		mCurItem = item;
		populate();
		scrollTo(item * pageStride(), 0);
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		if (mFirstLayout && mAdapter != null && mItems.isEmpty()) {
			populate();
		}
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(ws, hs);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int stride = pageStride();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = mAdapter != null ? infoForChild(child) : null;
			int left = getPaddingLeft() + (ii != null ? ii.position * stride : 0);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		if (mFirstLayout || mScroller.isFinished() && !mDragging) {
			scrollTo(mCurItem * stride, 0);
		}
		mFirstLayout = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFirstLayout = true;
	}

	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (mScrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int stride = pageStride();
		if (stride <= 0) {
			return;
		}
		int position = l / stride;
		int offsetPixels = l - position * stride;
		float offset = (float) offsetPixels / stride;
		for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
			listener.onPageScrolled(position, offset, offsetPixels);
		}
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	private void setScrollState(int state) {
		if (mScrollState == state) {
			return;
		}
		mScrollState = state;
		for (OnPageChangeListener l : new ArrayList<>(mListeners)) {
			l.onPageScrollStateChanged(state);
		}
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			// A down during settling does not catch the page, which moves on until a drag passes
			// the slop; AndroidX stops it at once.
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// The gesture is taken once horizontal travel passes the slop and beats vertical;
				// AndroidX wants twice the vertical and lets a horizontally scrollable child go
				// first.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					startDrag(ev.getX());
				}
				break;
			default:
				break;
		}
		return mDragging;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		mScroller.abortAnimation();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					startDrag(ev.getX());
				}
				if (mDragging) {
					int max = (mAdapter.getCount() - 1) * pageStride();
					int x = (int) (getScrollX() + mLastX - ev.getX());
					// Scrolling stops at the first and last pages with no edge glow, where
					// AndroidX draws an EdgeEffect.
					scrollTo(Math.max(0, Math.min(x, max)), 0);
					mLastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					float moved = mDownX - ev.getX();
					int target = mCurItem;
					// The target page goes by distance alone, a quarter page either way; AndroidX
					// also flings by velocity and otherwise needs about six tenths of a page.
					if (moved > pageStride() / 4f) {
						target++;
					} else if (moved < -pageStride() / 4f) {
						target--;
					}
					setCurrentItemInternal(target, true, true);
				}
				break;
			default:
				break;
		}
		return true;
	}
}
