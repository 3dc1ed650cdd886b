// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (not served): finds an item's views and wires child clicks.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<>();
	BaseQuickAdapter adapter;
	int boundPosition = -1;

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseViewHolder addOnClickListener(int... viewIds) {
		for (int id : viewIds) {
			View child = getView(id);
			if (child != null) {
				child.setClickable(true);
				child.setOnClickListener(v -> {
					// As with item clicks, the position comes from the last bind, not from the
					// layout position at click time.
					if (adapter != null && adapter.onItemChildClickListener != null && boundPosition >= 0) {
						adapter.onItemChildClickListener.onItemChildClick(adapter, v, boundPosition);
					}
				});
			}
		}
		return this;
	}
}
