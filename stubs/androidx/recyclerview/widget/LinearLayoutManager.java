// Stand-in for AndroidX recyclerview's LinearLayoutManager (an AAR): lays a RecyclerView's items out in one column or one row.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
	public static final int VERTICAL = RecyclerView.VERTICAL;

	int mOrientation;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		// reverseLayout is ignored, so items always run from the start edge; AndroidX lays them
		// out from the end when it is true.
		mOrientation = orientation;
	}

	public void setOrientation(int orientation) {
		// No check on the value here; AndroidX throws IllegalArgumentException for anything but
		// HORIZONTAL or VERTICAL.
		mOrientation = orientation;
		if (mRecyclerView != null) {
			mRecyclerView.requestLayout();
		}
	}

	public int getOrientation() {
		return mOrientation;
	}

	@Override
	public boolean canScrollHorizontally() {
		return mOrientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return mOrientation == VERTICAL;
	}

	@Override
	int fill(RecyclerView rv, int width, int height, boolean layout) {
		boolean vertical = mOrientation == VERTICAL;
		int pos = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View child = rv.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			Rect in = rv.getItemDecorInsets(child);
			int hMargins = in.left + in.right + lp.leftMargin + lp.rightMargin;
			int vMargins = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
			int ws;
			int hs;
			if (vertical) {
				ws = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						rv.getPaddingLeft() + rv.getPaddingRight() + hMargins, lp.width);
				hs = scrollSpec(height - rv.getPaddingTop() - rv.getPaddingBottom() - vMargins, lp.height);
			} else {
				ws = scrollSpec(width - rv.getPaddingLeft() - rv.getPaddingRight() - hMargins, lp.width);
				hs = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
						rv.getPaddingTop() + rv.getPaddingBottom() + vMargins, lp.height);
			}
			child.measure(ws, hs);
			if (layout) {
				int left = (vertical ? rv.getPaddingLeft() : pos) + in.left + lp.leftMargin;
				int top = (vertical ? pos : rv.getPaddingTop()) + in.top + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			pos += vertical ? child.getMeasuredHeight() + vMargins : child.getMeasuredWidth() + hMargins;
		}
		return pos + (vertical ? rv.getPaddingBottom() : rv.getPaddingRight());
	}

	/** Along the scroll direction a child is as big as it likes, or as big as the list when it asks to match it. */
	static int scrollSpec(int available, int childDimension) {
		if (childDimension >= 0) {
			return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
		}
		if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && available > 0) {
			return View.MeasureSpec.makeMeasureSpec(available, View.MeasureSpec.EXACTLY);
		}
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}

	public int findFirstVisibleItemPosition() {
		return findVisible(true, false);
	}

	public int findLastVisibleItemPosition() {
		return findVisible(false, false);
	}

	public int findLastCompletelyVisibleItemPosition() {
		return findVisible(false, true);
	}

	private int findVisible(boolean first, boolean completely) {
		RecyclerView rv = mRecyclerView;
		if (rv == null) {
			return RecyclerView.NO_POSITION;
		}
		boolean vertical = mOrientation == VERTICAL;
		int start = vertical ? rv.getScrollY() + rv.getPaddingTop() : rv.getScrollX() + rv.getPaddingLeft();
		int end = vertical ? rv.getScrollY() + rv.getHeight() - rv.getPaddingBottom()
				: rv.getScrollX() + rv.getWidth() - rv.getPaddingRight();
		int found = RecyclerView.NO_POSITION;
		for (int i = 0; i < rv.getChildCount(); i++) {
			View c = rv.getChildAt(i);
			int cs = vertical ? c.getTop() : c.getLeft();
			int ce = vertical ? c.getBottom() : c.getRight();
			boolean visible = completely ? cs >= start && ce <= end : ce > start && cs < end;
			if (visible) {
				found = rv.getChildAdapterPosition(c);
				if (first) {
					return found;
				}
			}
		}
		return found;
	}
}
