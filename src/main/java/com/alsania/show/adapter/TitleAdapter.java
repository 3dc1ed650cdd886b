/*
 * Fills gift-popup rows from GiftTemplate entries and tags each row view with its template, so
 * code holding the row view can recover the template.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.View;

import com.peltera.ui.databinding.AbstractShowGiftPopupItemBinding;
import com.alsania.show.bean.GiftTemplate;

import java.util.List;

public class TitleAdapter extends BindingAdapter<GiftTemplate, AbstractShowGiftPopupItemBinding> {

    public TitleAdapter(Context context, int itemLayoutRes, List<GiftTemplate> items) {
        super(context, itemLayoutRes, items);
    }

    @Override
    public void bindItem(AbstractShowGiftPopupItemBinding item, GiftTemplate data, View itemView, int position) {
        // A count of 0 or -1 shows the note instead; a count of 5 shows "5".
        item.text.setText(data.count != 0 && data.count != -1 ? String.valueOf(data.count) : data.note);
        itemView.setTag(data);
    }
}
