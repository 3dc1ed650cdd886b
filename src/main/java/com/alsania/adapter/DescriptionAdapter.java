/*
 * Adapts a list of strings to a list view with one plain TextView per row, built in code rather
 * than inflated. A recycled view is reused only when it is already a TextView.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One line of text a row: the privileges a prop gives, in the prop dialog.
 */
public class DescriptionAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> lines;

	public DescriptionAdapter(Context context, ArrayList<String> lines) {
		this.context = context;
		this.lines = lines;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows created here have the TextView's default style, since no layout or style is
		// applied.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setText(lines.get(position));
		return text;
	}
}
