/*
 * Shows the given guard props in a ListView built in code through StoreWardAdapter, with a new
 * adapter each time the view is made.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.StoreWardAdapter;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.show.bean.TitledItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's guard page: the guard props for sale, shown through StoreWardAdapter.
 */
public class WardFragment extends Fragment {
	private final List<TitledItem> wards;

	/**
	 * No-argument form, which the framework uses when it recreates fragments; it starts with an
	 * empty list.
	 */
	public WardFragment() {
		this.wards = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public WardFragment(List<TitledItem> wards, StoreShowFragment storeFragment) {
		this.wards = wards;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new StoreWardAdapter(getActivity(), wards));
		return listView;
	}
}
