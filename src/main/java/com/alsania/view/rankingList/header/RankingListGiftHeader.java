/*
 * Shows the top three gift rankings, each with an arrow that expands up to two sub-rank rows below
 * and moves a pointer indicator to the selected slot. A single GiftClickListener serves both the
 * rank headers and the arrows. It tells them apart by view type and uses the view tag as the slot
 * index. setData fills the headers, shows an arrow only where that slot has sub-ranks, collapses a
 * selection that lost its sub-ranks and refills the rows. selectedIndex stays -1 until an arrow is
 * picked.
 */
package com.alsania.view.rankingList.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.domain.RankData;
import com.alsania.domain.RankListUser;
import com.alsania.utils.DensityUtils;
import com.alsania.view.rankingList.RankingListGiftExpandItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜礼物Header
 */
public class RankingListGiftHeader extends RelativeLayout {

	/**
	 * Parallel slot arrays: indexes 0 to 2 serve headers and arrows, and expandIds holds the two
	 * sub-rank rows.
	 */
	private int[] championIds = {R.id.ll_ranking_list_champion, R.id.ll_ranking_list_runner_up, R.id.ll_ranking_list_third_winner};
	private int[] expandIds = {R.id.ll_ranking_list_expand_0, R.id.ll_ranking_list_expand_1};
	private int[] arrowIds = {R.id.view_ranking_list_gift_champion_arrow, R.id.view_ranking_list_gift_runner_up_arrow, R.id.view_ranking_list_gift_third_winner_arrow};
	private ArrayList<RankingListGiftBaseHeader> headers = new ArrayList<>();
	private ArrayList<RankingListGiftExpandItem> expandItemViews = new ArrayList<>();
	private ArrayList<View> arrowViews = new ArrayList<>();
	private int[] arrowLefts;
	private ArrayList<RankData> data = new ArrayList<>();

	private View expandContainer;
	private View indicator;
	private boolean expanded;
	private int selectedIndex = -1;
	private int category;
	private int subCategory;

	public RankingListGiftHeader(Context context) {
		this(context, null);
	}

	public RankingListGiftHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListGiftHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout();
		initViews();
	}

	/**
	 * Arrow positions are each header's window x plus 11dp. They are measured on the first call
	 * and reused afterwards, so the headers must be laid out by then. The indicator only moves
	 * when a different slot is chosen.
	 */
	private void positionArrow(int i) {
		if (arrowLefts == null) {
			arrowLefts = new int[headers.size()];
			int[] location = new int[2];
			for (int k = 0; k < headers.size(); k++) {
				headers.get(k).getLocationInWindow(location);
				arrowLefts[k] = location[0] + DensityUtils.dp2px(11);
			}
		}
		if (i != selectedIndex) {
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
			layoutParams.leftMargin = arrowLefts[i];
			indicator.setLayoutParams(layoutParams);
		}
	}

	private class GiftClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int i = (int) v.getTag();
			if (v instanceof RankingListGiftBaseHeader) {// rank header: forward the click to its arrow
				// A slot without sub-ranks has an invisible arrow, so clicking its header does
				// nothing.
				if (arrowViews.get(i).getVisibility() == View.INVISIBLE) return;
				arrowViews.get(i).performClick();
			} else {
				// Clicking the already selected arrow toggles the rows open or shut and flips its
				// icon between up and down.
				if (i == selectedIndex) {
					if (expanded) {
						expandContainer.setVisibility(GONE);
						v.setBackgroundResource(R.drawable.ranking_list_gift_arrow_down);
						expanded = false;
					} else {
						expandContainer.setVisibility(View.VISIBLE);
						v.setBackgroundResource(R.drawable.ranking_list_gift_arrow_up);
						expanded = true;
					}
				} else {
					// positionArrow runs before selectedIndex changes, because it compares against
					// the old value.
					positionArrow(i);
					for (int j = 0; j < arrowViews.size(); j++) {
						arrowViews.get(j).setBackgroundResource(R.drawable.ranking_list_gift_arrow_down);
					}
					ArrayList<RankListUser> hourRank = data.get(i).getSubRanks();
					// Rows beyond the sub-rank count are hidden.
					if (hourRank != null && hourRank.size() > 0) {
						showSubRanks(hourRank);
					}
					expandContainer.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.ranking_list_gift_arrow_up);
					expanded = true;
					selectedIndex = i;
				}
			}
		}
	}

	private GiftClickListener clickListener;

	private void initViews() {
		clickListener = new GiftClickListener();
		for (int i = 0; i < championIds.length; i++) {
			RankingListGiftBaseHeader header = (RankingListGiftBaseHeader) findViewById(championIds[i]);
			// category and subCategory are still 0 here; the setters push the real values later.
			header.setCategory(category);
			header.setSubCategory(subCategory);
			header.setRankBackground(i);
			header.setTag(i);
			header.setOnClickListener(clickListener);
			headers.add(header);
		}
		for (int i = 0; i < expandIds.length; i++) {
			RankingListGiftExpandItem item = (RankingListGiftExpandItem) findViewById(expandIds[i]);
			item.updateRankStyle(i);
			expandItemViews.add(item);
		}
		for (int i = 0; i < arrowIds.length; i++) {
			View view = findViewById(arrowIds[i]);
			view.setTag(i);
			view.setVisibility(View.INVISIBLE);
			arrowViews.add(view);
			// Arrows start invisible until setData finds sub-ranks for their slot.
			arrowViews.get(i).setOnClickListener(clickListener);
		}
		expandContainer = findViewById(R.id.ll_expand_items);
		expandContainer.setVisibility(GONE);
		indicator = findViewById(R.id.view_ranking_list_gift_indicator);
	}

	protected void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_gift_layout, this);
	}

	/**
	 * Expand rows receive subCategory only here, taking whatever value is current, since
	 * setSubCategory updates the headers alone.
	 */
	public void setCategory(int category) {
		this.category = category;
		for (int id : championIds) {
			RankingListGiftBaseHeader header = (RankingListGiftBaseHeader) findViewById(id);
			header.setCategory(category);
		}
		for (RankingListGiftExpandItem item : expandItemViews) {
			item.setCategory(category);
			item.setSubCategory(subCategory);
		}
	}

	public void setSubCategory(int subCategory) {
		this.subCategory = subCategory;
		for (RankingListGiftBaseHeader header : headers) {
			header.setSubCategory(subCategory);
		}
	}

	public void setData(List<RankData> items) {
		this.data.clear();
		if (items != null) this.data.addAll(items);

		if (data != null) {
			for (int i = 0; i < data.size() && i < headers.size(); i++) {
				headers.get(i).setData(data.get(i).getMain());
			}
		}

		for (int i = 0; i < arrowViews.size(); i++) {
			// Example: with two RankData items, arrow 2 is hidden because 2 is not below
			// data.size().
			boolean hasSub = i < data.size() && i < headers.size() && data.get(i).getSubRanks() != null && data.get(i).getSubRanks().size() > 0;
			arrowViews.get(i).setVisibility(hasSub ? View.VISIBLE : View.INVISIBLE);
			// If the selected slot no longer has sub-ranks, the rows collapse and the selection
			// resets to -1.
			if (!hasSub && i == selectedIndex) {
				arrowViews.get(i).setBackgroundResource(R.drawable.ranking_list_gift_arrow_down);
				expandContainer.setVisibility(GONE);
				expanded = false;
				selectedIndex = -1;
			}
		}
		// With an empty list the rows keep their previous contents.
		if (data == null || data.size() <= 0) return;
		// The expanded rows show the selected slot's sub-ranks, or the top slot's while no
		// arrow is selected yet.
		showSubRanks(data.get(selectedIndex >= 0 ? selectedIndex : 0).getSubRanks());
	}

	/**
	 * Fills the expanded rows with the sub-ranks, which may be null, and hides the rows beyond them.
	 */
	private void showSubRanks(ArrayList<RankListUser> subRanks) {
		for (int p = 0; p < expandItemViews.size(); p++) {
			boolean hasRow = subRanks != null && p < subRanks.size();
			// Example: a single sub-rank fills row 0 and hides row 1.
			if (hasRow) expandItemViews.get(p).setData(subRanks.get(p));
			expandItemViews.get(p).setVisibility(hasRow ? View.VISIBLE : View.GONE);
		}
	}
}
