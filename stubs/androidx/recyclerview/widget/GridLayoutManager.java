// Stand-in for AndroidX recyclerview's GridLayoutManager (an AAR): lays a RecyclerView's items out in rows of equal cells.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManager extends LinearLayoutManager {

	public static class LayoutParams extends RecyclerView.LayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private final int mSpanCount;

	public GridLayoutManager(Context context, int spanCount) {
		super(context, VERTICAL, false);
		// A span count below 1 becomes 1 here, where the AndroidX class throws
		// IllegalArgumentException.
		mSpanCount = Math.max(1, spanCount);
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
		}
		return new LayoutParams(lp);
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
		return new LayoutParams(c, attrs);
	}

	@Override
	public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
		return lp instanceof LayoutParams;
	}

	@Override
	int fill(RecyclerView rv, int width, int height, boolean layout) {
		// Integer division drops the remainder: 1000 px over 3 spans gives 333-px cells and leaves
		// 1 px unused, while AndroidX spreads the leftover pixels across the cells.
		int cell = (width - rv.getPaddingLeft() - rv.getPaddingRight()) / mSpanCount;
		int top = rv.getPaddingTop();
		int rowHeight = 0;
		int column = 0;
		for (int i = 0; i < rv.getChildCount(); i++) {
			View child = rv.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
			Rect in = rv.getItemDecorInsets(child);
			int hMargins = in.left + in.right + lp.leftMargin + lp.rightMargin;
			int vMargins = in.top + in.bottom + lp.topMargin + lp.bottomMargin;
			child.measure(
					ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(cell, View.MeasureSpec.EXACTLY), hMargins, lp.width),
					scrollSpec(height - rv.getPaddingTop() - rv.getPaddingBottom() - vMargins, lp.height));
			if (layout) {
				int left = rv.getPaddingLeft() + column * cell + in.left + lp.leftMargin;
				int t = top + in.top + lp.topMargin;
				child.layout(left, t, left + child.getMeasuredWidth(), t + child.getMeasuredHeight());
			}
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vMargins);
			if (++column == mSpanCount) {
				column = 0;
				top += rowHeight;
				rowHeight = 0;
			}
		}
		return top + rowHeight + rv.getPaddingBottom();
	}
}
