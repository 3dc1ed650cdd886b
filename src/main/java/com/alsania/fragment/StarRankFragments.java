/*
 * Shows one ranking page per sub-board, with a tab strip over a pager. newInstance stores the
 * category and sub-board list in the arguments, and onCreate reads them back. initViews binds the
 * pager and tab strip to an adapter whose every page is a UserRankListFragment for the shared
 * category and that sub-board's id. Both refresh callbacks are empty, so refreshing is left to the
 * pages.
 */
package com.alsania.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.domain.SubBoard;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.rankingList.RankingListSubTab;

import java.util.ArrayList;

public class StarRankFragments extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener{
	private ViewPager viewPager; 
	private RankingListSubTab subTab; 
	private RankPagerAdapter pagerAdapter; 
	private int category=-1;
	private ArrayList<SubBoard> subBoards;
	public static StarRankFragments newInstance(int category,ArrayList<SubBoard> subBoards){
		StarRankFragments fragment = new StarRankFragments();
		Bundle bundle = new Bundle();
		bundle.putInt("category", category);
		bundle.putSerializable("subBoards", subBoards);
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void refreshData() {

    }

    @Override
    protected View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.follow_notifications, null);
    }

    @Override
    protected void initViews() {
        subTab=((RankingListSubTab) findView(R.id.tab));
        viewPager = (ViewPager)findView(R.id.pagers);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new RankPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        subTab.setUpPager(viewPager);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires creation through newInstance: without arguments getArguments returns null and
		// the next line throws.
		Bundle bundle = getArguments();
		category = bundle.getInt("category");
		subBoards=(ArrayList<SubBoard>) bundle.getSerializable("subBoards");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}



	public class RankPagerAdapter extends FragmentPagerAdapter{
		RankPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			SubBoard subBoard=subBoards.get(arg0);
			return UserRankListFragment.newInstance(category,subBoard.getId());
		}
		@Override
		public int getCount() {
			// A null list gives zero pages, so getItem and getPageTitle, which index subBoards
			// directly, are never reached for it.
			return subBoards==null?0:subBoards.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			SubBoard subBoard=subBoards.get(position);
			return subBoard.getName();
		}
	}

}
