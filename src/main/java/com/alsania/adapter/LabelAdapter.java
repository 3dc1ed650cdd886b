/*
 * Binds a list of LabelItem objects to rows that show each label's name and mark the row selected
 * from the item's selected flag. The adapter keeps the caller's list by reference, so changes to
 * it appear only when the list view binds rows again. Each row caches its views in a ViewHolder
 * stored as the row's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.LabelItem;

import java.util.ArrayList;

/**
 * 标签列表的适配器
 * 
 */
public class LabelAdapter extends BaseAdapter {

    private ArrayList<LabelItem> items;
    private LayoutInflater inflater;

    public LabelAdapter(Context context, ArrayList<LabelItem> labels) {
        inflater = LayoutInflater.from(context);
        items = labels;
    }

    /**
     * Indexes straight into the list, so a position outside 0..size-1 throws, as it would through
     * getItem.
     */
    public LabelItem getLabel(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LabelItem item = getLabel(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.label_item, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.text1);
            // The selected state goes on the TextView's direct parent, so the layout must keep
            // text1 inside a container.
            viewHolder.selectorView = (View) viewHolder.textView.getParent();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // Recycled rows keep the previous item's state, so selection and text are set again on
        // every bind.
        viewHolder.selectorView.setSelected(item.selected);
        viewHolder.textView.setText(item.name);
        // Tags the parent with the label it now shows, so code holding that view can find the
        // matching LabelItem.
        viewHolder.selectorView.setTag(item);
        return convertView;
    }

    private class ViewHolder {
        public TextView textView;
        public View selectorView;

    }
}
