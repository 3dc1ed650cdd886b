/*
 * Gives each cell a share of the column gap on its left and right, and a top gap for every row but
 * the first.
 */
package com.alsania.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns: hSpacing between columns,
 * vSpacing between rows, none at the outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spanCount;
	private final int hSpacing;
	private final int vSpacing;

	public GridSpacingDecoration(int spanCount, int hSpacing, int vSpacing) {
		this.spanCount = spanCount;
		this.hSpacing = hSpacing;
		this.vSpacing = vSpacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;
		// With spanCount 3 and hSpacing 30, columns get (left, right) of (0, 20), (10, 10) and
		// (20, 0). Each gap adds up to 30, and each cell gives up 20.
		outRect.left = column * hSpacing / spanCount;
		outRect.right = hSpacing - (column + 1) * hSpacing / spanCount;
		outRect.top = position < spanCount ? 0 : vSpacing;
		outRect.bottom = 0;
	}
}
