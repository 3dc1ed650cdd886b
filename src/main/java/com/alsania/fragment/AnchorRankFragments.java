/*
 * Hosts a ViewPager with one anchor list page per sub-board given in the arguments, and binds a
 * RankingListSubTab to the pager for the tab titles. onCreate reads the category and sub-boards
 * before the views are built, and the pager adapter reads them when it creates each page.
 * refreshData and onHeaderRefresh do nothing.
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
import com.alsania.show.fragment.AnchorListFragment;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.rankingList.RankingListSubTab;

import java.util.ArrayList;

public class AnchorRankFragments extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
    private ViewPager viewPager;
    private RankingListSubTab subTab;
    private BoardPagerAdapter pagerAdapter;
    private int category = -1;
    private ArrayList<SubBoard> subBoards;

    /**
     * Puts the category and the sub-board list into the arguments. The list is stored as
     * Serializable, so it must be an ArrayList.
     */
    public static AnchorRankFragments newInstance(int category, ArrayList<SubBoard> subBoards) {
        AnchorRankFragments fragments = new AnchorRankFragments();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putSerializable("subBoards", subBoards);
        fragments.setArguments(bundle);
        return fragments;
    }
    @Override
    public void refreshData() {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    @Override
    protected View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.follow_notifications,null);
    }

    @Override
    protected void initViews() {
        subTab = (RankingListSubTab) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.pagers);
        pagerAdapter = new BoardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        subTab.setUpPager(viewPager);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Read before super.onCreate, so the fields are set before any base-class setup runs.
        category = bundle.getInt("category");
        subBoards = (ArrayList<SubBoard>) bundle.getSerializable("subBoards");
        super.onCreate(savedInstanceState);
    }

    public class BoardPagerAdapter extends FragmentPagerAdapter {
        BoardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is an AnchorListFragment for the shared category and the sub-board at the
            // same position.
            return AnchorListFragment.newInstance(category, subBoards.get(position).getId());
        }

        @Override
        public int getCount() {
            // A null list gives zero pages rather than an exception.
            return subBoards == null ? 0 : subBoards.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title for a page is that sub-board's name.
            return subBoards.get(position).getName();
        }
    }

}
