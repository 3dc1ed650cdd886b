/*
 * Shows the store's props as a list built in code: one ListView whose rows come from
 * StorePropAdapter, given the props list and the StoreShowFragment passed to the constructor.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.StorePropAdapter;
import com.alsania.domain.GoodsInfo;
import com.alsania.fragment.StoreShowFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's prop page: the props for sale, each bought through StorePropAdapter.
 */
public class StoreFragment extends Fragment {
	private final List<GoodsInfo> props;
	private final StoreShowFragment storeFragment;

	/**
	 * The framework calls this public no-argument form when it recreates the fragment; such an
	 * instance lists no props and gives the adapter a null StoreShowFragment.
	 */
	public StoreFragment() {
		this.props = new ArrayList<>();
		this.storeFragment = null;
	}

	public StoreFragment(List<GoodsInfo> props, StoreShowFragment storeFragment) {
		this.props = props;
		this.storeFragment = storeFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new StorePropAdapter(getActivity(), props, storeFragment));
		return listView;
	}
}
