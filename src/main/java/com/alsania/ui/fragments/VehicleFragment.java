/*
 * Shows the given vehicles in a ListView built in code through VehicleStoreAdapter, with a new
 * adapter each time the view is made.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alsania.adapter.VehicleStoreAdapter;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.show.bean.PropDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's vehicle page: the vehicles for sale, three a row, bought through VehicleStoreAdapter.
 */
public class VehicleFragment extends Fragment {
	private final List<PropDetail> vehicles;

	/**
	 * No-argument form, which the framework uses when it recreates fragments; it starts with an
	 * empty list.
	 */
	public VehicleFragment() {
		this.vehicles = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public VehicleFragment(List<PropDetail> vehicles, StoreShowFragment storeFragment) {
		this.vehicles = vehicles;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new VehicleStoreAdapter(getActivity(), vehicles));
		return listView;
	}
}
