/*
 * Loads the list of ranking boards from the server and builds one pager page per board, bound to
 * the tab strip. initViews starts the request. onTabSelected and refreshData ask again only while
 * no boards are held, and the loading flag stops overlapping requests. selectArmyTab records a
 * wish that handleBoards honours after the load, so the army board can be chosen before the boards
 * arrive.
 */
package com.alsania.ui.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.domain.BoardCategoryParser;
import com.alsania.domain.RankingTabItem;
import com.alsania.fragment.AnchorRankFragments;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.StarRankFragments;
import com.alsania.fragment.army.ArmyHallFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.utils.Utils;
import com.alsania.view.rankingList.RankingListTab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home's ranking tab: one page a board that the server defines (rankDef), anchor boards,
 * user boards and the army board, each with its sub-boards.
 */
public class RankingListFragment extends BaseFragment {

	/** A board's style_type: which kind of page shows it. */
	private static final int STYLE_ANCHOR = 1;
	private static final int STYLE_USER = 2;
	private static final int STYLE_ARMY = 3;

	private RankingListTab tab;
	private ViewPager pager;
	private final ArrayList<RankingTabItem> boards = new ArrayList<RankingTabItem>();
	private boolean loading;
	/**
	 * Set by selectArmyTab and cleared only when an army board is found, so the wish lasts until a
	 * board list with an army entry is bound.
	 */
	private boolean armyTabWanted;

	/** The home calls this on each unread-count change: only boards that failed to load are asked for again. */
	@Override
	public void refreshData() {
		onTabSelected();
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.ranking_list_fragment, null);
	}

	@Override
	protected void initViews() {
		tab = (RankingListTab) findView(R.id.tab);
		pager = (ViewPager) findView(R.id.pager);
		requestBoards();
	}

	/**
	 * The home calls this each time its ranking tab is chosen; boards that failed to load are
	 * asked for again.
	 */
	public void onTabSelected() {
		// A null pager means the views are not made yet; a non-empty list means the boards loaded,
		// so nothing is asked again.
		if (pager != null && boards.isEmpty()) {
			requestBoards();
		}
	}

	/**
	 * Shows the army board, now or as soon as the boards have loaded.
	 */
	public void selectArmyTab() {
		armyTabWanted = true;
		showArmyTab();
	}

	private void showArmyTab() {
		if (!armyTabWanted || tab == null) {
			return;
		}
		for (int i = 0; i < boards.size(); i++) {
			// The first board with the army style wins. If no board has it, the wish stays set for
			// the next load.
			if (boards.get(i).getStyleType() == STYLE_ARMY) {
				armyTabWanted = false;
				tab.setCurrentTab(i);
				return;
			}
		}
	}

	private void requestBoards() {
		if (loading) {
			return;
		}
		loading = true;
		String url = BaseHttpRequest.transform(NetConfig.RankDefPath, 1);
		BaseHttpRequest request = new BaseHttpRequest(url, new RequestParams(), new BoardCategoryParser(), getBaseActivity());
		request.executeGet(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest baseRequest, Object response) {
				// Cleared before the reply is checked, so after a failed reply the next
				// onTabSelected can try again.
				loading = false;
				handleBoards((HashMap<Object, Object>) response);
			}
		});
	}

	private void handleBoards(HashMap<Object, Object> result) {
		// A missing status or a detached fragment drops the reply and leaves the boards as they
		// were.
		if (result == null || result.get(NetConfig.StatusCodeKey) == null || getActivity() == null) {
			return;
		}
		int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
		if (statusCode != 0) {
			Utils.showToast((String) result.get(NetConfig.MessageKey));
			return;
		}
		ArrayList<RankingTabItem> loaded = (ArrayList<RankingTabItem>) result.get("boards");
		if (loaded == null) {
			return;
		}
		// The list is replaced, not appended, and a new adapter is set so the pager rebuilds its
		// pages from it.
		boards.clear();
		boards.addAll(loaded);
		pager.setAdapter(new BoardPagerAdapter(getChildFragmentManager()));
		tab.bind(pager, boards);
		// Runs after binding, so a pending army selection can move the tab onto the new pages.
		showArmyTab();
	}

	private class BoardPagerAdapter extends FragmentPagerAdapter {

		BoardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			RankingTabItem board = boards.get(position);
			switch (board.getStyleType()) {
			case STYLE_ARMY:
				return ArmyHallFragment.newInstance();
			case STYLE_USER:
				return StarRankFragments.newInstance(board.getCategory(), board.getSubBoards());
			// Any style other than army or user, including STYLE_ANCHOR, gets an anchor page.
			default:
				return AnchorRankFragments.newInstance(board.getCategory(), board.getSubBoards());
			}
		}

		@Override
		public int getCount() {
			return boards.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return boards.get(position).getCategoryName();
		}
	}
}
