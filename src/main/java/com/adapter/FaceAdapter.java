/*
 * Turns a list of BeautyParam entries into item_beauty_option rows and keeps one selected index
 * shared by every row. onBindViewHolder reads that index to pick each row's icon. A row's click
 * handler moves the index, rebinds the old and new rows, and then reports the new position to the
 * listener. Replacing the list does not reset the index.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlerio.control.BeautyParam;
import com.media.beauty.BeautyPanel;
import com.sjmedia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The face beauty items of the beauty panel: each shows its on icon while selected and its off
 * icon otherwise; a tap selects it and tells the listener. The first item starts selected, as
 * the panel opens on it.
 */
public class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.Holder> {
	private final Context context;
	private List<BeautyParam> items = new ArrayList<>();
	private int selectedPosition = 0;
	private BeautyPanel.ItemSelectListener itemSelectListener;

	public FaceAdapter(Context context, List<BeautyParam> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces the list and rebinds every row; selectedPosition keeps its old value, so after the
	 * swap it names the same position in the new list.
	 */
	public void setItems(List<BeautyParam> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Behaves exactly like setItems.
	 */
	public void updateItems(List<BeautyParam> items) {
		setItems(items);
	}

	public List<BeautyParam> getItems() {
		return items;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setItemSelectListener(BeautyPanel.ItemSelectListener listener) {
		itemSelectListener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_beauty_option, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		BeautyParam item = items.get(position);
		// type holds the on icon and level the off icon
		holder.icon.setImageResource(position == selectedPosition ? item.getType() : item.getLevel());
		holder.name.setText(item.getName());
		holder.itemView.setOnClickListener(v -> {
			// The old index is saved before it is overwritten so that both rows can be rebound.
			// For example, tapping row 3 while row 0 is selected redraws row 0 with its off icon
			// and row 3 with its on icon.
			int old = selectedPosition;
			selectedPosition = position;
			if (old >= 0) {
				notifyItemChanged(old);
			}
			notifyItemChanged(position);
			// The listener is optional; without one, a tap still moves the selection and redraws
			// the rows.
			if (itemSelectListener != null) {
				itemSelectListener.onItemSelected(position);
			}
		});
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
