// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served): inflates one layout per item, binds it through convert(), shows an empty view.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	private static final int EMPTY_VIEW = 0x00000555;

	protected Context mContext;
	protected int mLayoutResId;
	protected List<T> mData;
	private View emptyView;
	private OnItemClickListener onItemClickListener;
	OnItemChildClickListener onItemChildClickListener;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		this.mLayoutResId = layoutResId;
		this.mData = data == null ? new ArrayList<T>() : data;
	}

	protected abstract void convert(K helper, T item);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		onItemChildClickListener = listener;
	}

	public void setEmptyView(View view) {
		emptyView = view;
		notifyDataSetChanged();
	}

	private boolean showsEmptyView() {
		return emptyView != null && mData.isEmpty();
	}

	@Override
	public int getItemCount() {
		return showsEmptyView() ? 1 : mData.size();
	}

	@Override
	public int getItemViewType(int position) {
		return showsEmptyView() ? EMPTY_VIEW : 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		if (viewType == EMPTY_VIEW) {
			FrameLayout box = new FrameLayout(mContext);
			box.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return (K) new BaseViewHolder(box);
		}
		View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		final K holder = (K) new BaseViewHolder(view);
		holder.adapter = this;
		view.setOnClickListener(v -> {
			// Reports the position from the last bind, which goes stale when items move without a
			// rebind; BaseRecyclerViewAdapterHelper reads the holder's layout position at click
			// time.
			if (onItemClickListener != null && holder.boundPosition >= 0) {
				onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.boundPosition);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		if (showsEmptyView()) {
			ViewGroup box = (ViewGroup) holder.itemView;
			if (emptyView.getParent() != box) {
				if (emptyView.getParent() != null) {
					((ViewGroup) emptyView.getParent()).removeView(emptyView);
				}
				box.removeAllViews();
				box.addView(emptyView);
			}
			return;
		}
		holder.boundPosition = position;
		convert(holder, mData.get(position));
	}

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}
}
