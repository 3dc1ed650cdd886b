/*
 * Feeds a list where each row shows up to two rooms taken from one flat list. setData stores the
 * list and theme type and works out the row count. getView then uses pageItems to pick the rooms
 * for its row and passes them to the row view, along with a 3-dip spacing converted to pixels and
 * the theme type. setData must run before rows are drawn, because getView reads anchorRooms
 * directly.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.leisi.ui.R;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RoomThemeItemNew;

import java.util.ArrayList;

public class AnchorRoomAdapter extends BaseAdapter {
  private Activity        activity;
  private ArrayList<RoomItem> anchorRooms;
  /**
   * Number of rows, not rooms; getCount returns it.
   */
  private int             roomCount = 0;
  private int             themeType;

  public AnchorRoomAdapter(Activity _activity) {
    this.activity = _activity;
  }

  /*
   * 返回第 position 行的最多两项
   */
  private ArrayList<RoomItem> pageItems(int position, ArrayList<RoomItem> content) {
    ArrayList<RoomItem> result = new ArrayList<RoomItem>();
    // Row n covers indexes 2n and 2n+1; with 5 rooms, row 2 yields only index 4, so an odd list
    // ends in a one-room row.
    int startIndex = position * 2;
    for (int i = 0; i < 2; i++) {
      if (content.size() > (startIndex + i)) {
        result.add(content.get(startIndex + i));
      }
    }
    return result;
  }

  /**
   * A null or empty list sets roomCount to 0. An odd count rounds up, e.g. 5
   * rooms give 3 rows.
   */
  public void setData(ArrayList<RoomItem> rooms, int themeType) {
    this.anchorRooms = rooms;
    this.themeType = themeType;
    if (this.anchorRooms != null && this.anchorRooms.size() > 0) {
      int size = this.anchorRooms.size();
      if (size % 2 == 0) {
        this.roomCount = size / 2;
      } else {
        roomCount = size / 2 + 1;
      }
    } else {
      this.roomCount = 0;
    }

  }

  @Override
  public int getCount() {
    return roomCount;
  }

  @Override
  public Object getItem(int position) {
    // Returns the row index, not a room.
    return position;
  }

  @Override
  public long getItemId(int id) {
    return id;
  }

  @Override
  public View getView(int position, View contentView, ViewGroup parent) {
    RoomThemeItemNew rtin = null;
    if (null == contentView) {
      contentView =
              LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.room_list_adapter_anchor_new, parent,
                      false);
    }

    // The cast holds only while the layout's root is a RoomThemeItemNew; recycled views come from
    // the same layout.
    rtin = (RoomThemeItemNew) contentView;
    rtin.setData(pageItems(position, this.anchorRooms), DensityUtils.dipToPx(activity, 3f),
            this.themeType, false);

    return rtin;
  }

}
