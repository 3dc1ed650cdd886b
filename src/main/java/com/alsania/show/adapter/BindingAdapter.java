/*
 * Base adapter that inflates one data-binding layout per row and hands that row's binding, its
 * data item and its position to a subclass's bindItem. A recycled row reuses the binding already
 * attached to its root view, so subclasses only fill in values.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.List;

public abstract class BindingAdapter<U, T extends ViewDataBinding> extends BaseAdapter {
	protected Context context;
	protected List<U> items;
	private int layoutRes;

	public BindingAdapter(Context context, int itemLayoutRes, List<U> items) {
		this.context = context;
		this.layoutRes = itemLayoutRes;
		this.items = items;
	}

	/**
	 * Runs on every getView, for fresh and recycled rows alike, so an implementation must set
	 * every view it touches, or a recycled row keeps the previous item's values.
	 */
	public abstract void bindItem(T item, U data, View itemView,int position);

	protected void setItems(List<U> items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so setItems(null) shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final View getView(int position, View convertView, ViewGroup parent) {
		T itemBinding = null;
		if (convertView == null) {
			itemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), layoutRes, null, false);
			convertView = itemBinding.getRoot();
		} else {
			itemBinding = DataBindingUtil.getBinding(convertView);
		}
		bindItem(itemBinding, items.get(position), convertView,position);
		return convertView;
	}
}
