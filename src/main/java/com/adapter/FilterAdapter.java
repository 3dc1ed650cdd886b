/*
 * Turns a list of FilterItem entries into item_beauty_option rows with one selected index. The
 * index starts at -1, so nothing is highlighted and getSelectedItem returns null. A tap and
 * selectDefault both go through select, which stores the index, rebinds all rows and notifies the
 * listener. selectDefault reads the current list and listener, so it gives the intended result
 * only after both are set.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.beauty.BeautyPanel;
import com.media.beauty.BeautyParams;
import com.media.beauty.filter.FilterItem;
import com.sjmedia.R;

import java.util.ArrayList;
import java.util.List;

/** The colour filters of the beauty panel; one is selected at a time. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {
	private final Context context;
	private List<FilterItem> items = new ArrayList<>();
	private int selectedPosition = -1;
	private BeautyPanel.ItemSelectListener itemSelectListener;

	public FilterAdapter(Context context, List<FilterItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces the list but leaves selectedPosition as it was, so that index now refers to the new
	 * list.
	 */
	public void updateItems(List<FilterItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public List<FilterItem> getItems() {
		return items;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public FilterItem getSelectedItem() {
		return selectedPosition < 0 ? null : items.get(selectedPosition);
	}

	public void setItemSelectListener(BeautyPanel.ItemSelectListener listener) {
		itemSelectListener = listener;
	}

	/** Selects the filter last chosen (BeautyParams.filterName), or "none" when there is none. */
	public void selectDefault() {
		int position = 0;
		// The scan does not stop at a match, so when names repeat the last match wins; with no
		// match, position stays 0.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(BeautyParams.filterName)) {
				position = i;
			}
		}
		select(position);
	}

	private void select(int position) {
		selectedPosition = position;
		// Rebinding every row, not just the old and new ones, is what clears the previous
		// highlight, since no old index is kept here.
		notifyDataSetChanged();
		if (itemSelectListener != null) {
			itemSelectListener.onItemSelected(position);
		}
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_beauty_option, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		FilterItem item = items.get(position);
		holder.icon.setImageResource(item.getIcon(position == selectedPosition));
		holder.name.setText(item.getLabel());
		// Each row's click reselects its own position through the same path as selectDefault,
		// including the listener call.
		holder.itemView.setOnClickListener(v -> select(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name;

		Holder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.iv_beauty_option);
			name = itemView.findViewById(R.id.tv_beauty_option);
		}
	}
}
