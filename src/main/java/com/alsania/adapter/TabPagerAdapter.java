/*
 * Supplies a view pager with fragments and tab titles taken from two parallel lists the caller
 * passes in; position n maps to fragments entry n and titles entry n.
 */
package com.alsania.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alsania.fragment.BaseFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

  private ArrayList<String>       titles;
  private ArrayList<BaseFragment> fragments;

  public TabPagerAdapter(
          FragmentManager fm, ArrayList<String> titles, ArrayList<BaseFragment> fragments) {
    super(fm);
    this.titles = titles;
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {

    return fragments.get(position);
  }

  @Override
  public int getCount() {
    // The count follows titles, so fragments needs at least as many entries, or getItem throws for
    // the extra positions.
    return titles.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {

    return titles.get(position);
  }
}
