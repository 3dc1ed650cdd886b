/*
 * Binds BaseUser entries to popup rows built from the shared gift-popup item layout, setting each
 * row's text to the user's nickname.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.View;

import com.peltera.ui.databinding.AbstractShowGiftPopupItemBinding;
import com.alsania.show.bean.BaseUser;

import java.util.List;

public class NameAdapter extends BindingAdapter<BaseUser, AbstractShowGiftPopupItemBinding> {
    public NameAdapter(Context context, int itemLayoutRes, List<BaseUser> items) {
        super(context, itemLayoutRes, items);
    }

    @Override
    public void bindItem(AbstractShowGiftPopupItemBinding item, BaseUser data, View itemView,int position) {
        // Only the nickname is set; the row view is not tagged.
        item.text.setText(data.getNickname());
    }
}
