/*
 * Shows each ItemConfig as a row with text and a checkbox, and flips the item's enabled flag when
 * the row is tapped. getView binds the text from the item's icon field and the check state from
 * enabled. The click listener changes enabled in the shared list and updates the checkbox in
 * place, so the list itself holds the selection without a data refresh.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ItemConfig;

import java.util.ArrayList;

public class HobbyAdapter extends BaseAdapter {

  private LayoutInflater    inflater;
  private ArrayList<ItemConfig> hobbies;

  public HobbyAdapter(ArrayList<ItemConfig> hobbies, Context context) {
    this.inflater = LayoutInflater.from(context);
    this.hobbies = hobbies;
  }

  @Override
  public int getCount() {
    return hobbies == null ? 0 : hobbies.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ItemConfig hobby = hobbies.get(position);
    HobbyViewHolder holder;
    if (convertView == null) {
      holder = new HobbyViewHolder();
      convertView = inflater.inflate(R.layout.hobby_item, null, false);
      holder.hobbyName = (TextView) convertView.findViewById(R.id.tv_hobby);
      holder.hobbyCheck = (CheckBox) convertView.findViewById(R.id.ck_hobby);
      convertView.setTag(holder);
    } else {
      holder = (HobbyViewHolder) convertView.getTag();
    }
    holder.hobbyName.setText(hobby.icon);
    holder.hobbyCheck.setChecked(hobby.enabled);
    // Replaced on every bind so a recycled row toggles the item it now shows.
    convertView.setOnClickListener(new HobbyClickListener(position));
    return convertView;
  }

  private class HobbyViewHolder {

    public TextView hobbyName;
    public CheckBox hobbyCheck;
  }

  private class HobbyClickListener implements View.OnClickListener {

    private int position;

    public HobbyClickListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      ItemConfig item = hobbies.get(position);
      // Changes the backing item, so the new state survives scrolling and is restored by
      // setChecked in getView.
      item.enabled = !item.enabled;
      // v is the whole row, so the checkbox is found inside it and updated directly rather than by
      // notifying the adapter.
      CheckBox cb = (CheckBox) v.findViewById(R.id.ck_hobby);
      cb.setChecked(item.enabled);
    }
  }
}
