/*
 * Reuses the top-three header of RankingListAnchorHeader but inflates the user layout and turns on
 * user mode, so room-id views are neither looked up nor filled.
 */
package com.alsania.view.rankingList.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.leisi.ui.R;

public class RankingListUserHeader extends RankingListAnchorHeader {

	public RankingListUserHeader(Context context) {
		super(context);
	}

	public RankingListUserHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RankingListUserHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_user_header, this);
		// Runs inside the superclass constructor before initViews, which is what lets user mode
		// take effect.
		enableUserMode();
	}
}
