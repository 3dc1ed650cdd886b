/*
 * Lists auction records, each row showing the auctor's and target's nicknames and avatars plus the
 * record's day and month. The first row's date is drawn in red. getView builds or reuses a row
 * through a view holder. It turns the record's second-based dateline into a Date with toDate and
 * formats that with formatDay and formatMonth. Tapping either avatar opens CardActivity with that
 * person's uid, read from the current list at click time. updateList only replaces the list
 * reference; shown rows change once the adapter is notified.
 */
package com.alsania.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AuctionRecord;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GloryAdapter extends BaseAdapter {

  private BaseActivity activity;

  private List<AuctionRecord> gloryList;

  ImageLoader imageLoader;

  private int rankType;

  public GloryAdapter(
          BaseActivity activity, List<AuctionRecord> gloryList,
          int rankType) {
    this.activity = activity;
    this.gloryList = gloryList;
    this.rankType = rankType;
    this.imageLoader = ImageLoader.getInstance(activity);
  }

  private String formatMonth(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12, and the switch maps every one of
    // those to a month name.
    int month = calendar.get(Calendar.MONTH) + 1;
    String temp = null;
    switch (month) {
      case 1:
        temp = "一月";
        break;
      case 2:
        temp = "二月";
        break;
      case 3:
        temp = "三月";
        break;
      case 4:
        temp = "四月";
        break;
      case 5:
        temp = "五月";
        break;
      case 6:
        temp = "六月";
        break;
      case 7:
        temp = "七月";
        break;
      case 8:
        temp = "八月";
        break;
      case 9:
        temp = "九月";
        break;
      case 10:
        temp = "十月";
        break;
      case 11:
        temp = "十一月";
        break;
      case 12:
        temp = "十二月";
        break;
    }
    return temp;
  }

  private Date toDate(Long time) {
    // Dateline holds seconds and Date takes milliseconds, so 1,000 seconds becomes 1,000,000 ms; a
    // null time throws when it is unboxed.
    return new Date(time * 1000);
  }

  private String formatDay(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    // Pads days to two characters: 7 becomes "07", while 15 stays "15".
    return day < 10 ? ("0" + day) : (day + "");
  }

  public void updateList(List<AuctionRecord> gloryList) {
    this.gloryList = gloryList;
  }

  @Override
  public int getCount() {
    // A null list counts as zero rows; getItem and getView index the list without this check.
    return gloryList == null ? 0 : gloryList.size();
  }

  @Override
  public Object getItem(int position) {
    return gloryList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 0 marks the first row and 1 all others; both use the same layout, and the type only
    // selects the date color.
    return position == 0 ? 0 : 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int viewType = getItemViewType(position);
    GloryViewHolder holder = null;
    if (convertView == null) {
      holder = new GloryViewHolder();
      convertView =
          View.inflate(
              activity, R.layout.avenue_of_stars_secondary_item_c, null);

      holder.userAvatar =
          (ImageView) convertView.findViewById(R.id.iv_glory_avatar_user);
      holder.masterAvatar =
          (ImageView) convertView.findViewById(R.id.iv_glory_avatar_master);
      holder.masterName =
          (TextView) convertView.findViewById(R.id.tv_glory_name_master);
      holder.userName =
          (TextView) convertView.findViewById(R.id.tv_glory_name_user);
      holder.monthView =
          (TextView) convertView.findViewById(R.id.tv_glory_item_month);
      holder.dayView =
          (TextView) convertView.findViewById(R.id.tv_glory_item_day);
      convertView.setTag(holder);
    } else {
      holder = (GloryViewHolder) convertView.getTag();
    }
    // Both branches set the color because a recycled row may still carry the red from row 0.
    if (viewType == 0) {
      // 第一条显示成红色
      holder.monthView.setTextColor(Color.parseColor("#dc4160"));
      holder.dayView.setTextColor(Color.parseColor("#dc4160"));
    } else {
      holder.monthView.setTextColor(Color.parseColor("#333333"));
      holder.dayView.setTextColor(Color.parseColor("#333333"));
    }
    AuctionRecord gloryRecord = gloryList.get(position);
    holder.masterName.setText(gloryRecord.getTargetNickname());
    holder.userName.setText(gloryRecord.getAuctorNickname());
    imageLoader.displayImage(gloryRecord.getAuctorAvatar(), holder.userAvatar);
    imageLoader.displayImage(gloryRecord.getTargetAvatar(), holder.masterAvatar);
    holder.dayView.setText(formatDay(toDate(gloryRecord.getDateline())));
    holder.monthView.setText(
        formatMonth(toDate(gloryRecord.getDateline())));
    // New listeners are made on each bind so a reused row refers to its current position rather
    // than the one it first showed.
    holder.userAvatar.setOnClickListener(new GloryClickListener(position));
    holder.masterAvatar.setOnClickListener(new GloryClickListener(position));

    return convertView;
  }

  private class GloryViewHolder {

    ImageView userAvatar;
    ImageView masterAvatar;
    TextView  userName;
    TextView  masterName;
    TextView  monthView;
    TextView  dayView;
  }

  private class GloryClickListener implements View.OnClickListener {

    private int position;

    public GloryClickListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View view) {
      Intent intent;
      // The tapped view's id picks whose uid to send: the auctor for the user avatar, the target
      // for the master avatar; any other view does nothing.
      switch (view.getId()) {
        case R.id.iv_glory_avatar_user:
          intent = new Intent();
          intent.setClass(activity, CardActivity.class);
          intent.putExtra("id", gloryList.get(position).getAuctorUid());
          break;
        case R.id.iv_glory_avatar_master:
          intent = new Intent();
          intent.setClass(activity, CardActivity.class);
          intent.putExtra("id", gloryList.get(position).getTargetUid());
          break;
        default:
          return;
      }
      activity.startActivity(intent);
    }
  }
}
