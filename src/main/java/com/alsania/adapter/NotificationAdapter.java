/*
 * Shows feed messages as rows with avatar, nickname, formatted date, content and an action button
 * labelled from a string resource. Each bind stores the FeedMessage on the avatar and on the
 * button under the R.id.ad_list tag key, and attaches one shared click listener. That listener
 * reads the message back from the tapped view and uses the view id to choose a screen. The button
 * opens ChatActivity with the sender's uid, avatar, nickname and gender. The avatar opens
 * CardActivity with the uid. One listener serves all rows because the message travels with the
 * view instead of being captured at bind time.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.FeedMessage;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

  private Context context;

  private List<FeedMessage> notifications;

  ImageLoader imageLoader;

  LayoutInflater inflater;

  public NotificationAdapter(
          Context context, List<FeedMessage> notifications) {
    this.context = context;
    this.notifications = notifications;
    // Both helpers are fetched once here and reused for every row.
    imageLoader = ImageLoader.getInstance(context);
    inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return notifications == null ? 0 : notifications.size();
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
    NotificationViewHolder holder;
    if (convertView == null) {
      // The holder is attached to the row so reused rows skip the findViewById lookups.
      convertView = inflater.inflate(R.layout.notifbox_glory_item, null);
      holder = new NotificationViewHolder();
      holder.iconView =
              (ImageView) convertView.findViewById(R.id.iv_glory_notification);
      holder.nameView =
              (TextView) convertView.findViewById(R.id.tv_glory_notification_name);
      holder.descView = (TextView) convertView.findViewById(R.id.tv_glory_desc);
      holder.dateView =
              (TextView) convertView.findViewById(R.id.tv_glory_notification_dateline);
      holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
      convertView.setTag(holder);
    } else {
      holder = (NotificationViewHolder) convertView.getTag();
    }

    FeedMessage feedMessage = notifications.get(position);
    imageLoader.displayImage(feedMessage.getAvatar(), holder.iconView);
    // Re-tagged on each bind so a recycled avatar or button refers to the message now shown, not
    // an earlier one.
    holder.iconView.setTag(R.id.ad_list, feedMessage);
    holder.iconView.setOnClickListener(itemClickListener);
    holder.nameView.setText(feedMessage.getNickname());
    holder.dateView.setText(Utils.formatDateline(feedMessage.getDateline()));
    holder.descView.setText(feedMessage.getContent());
    holder.actionButton.setTag(R.id.ad_list, feedMessage);
    holder.actionButton.setOnClickListener(itemClickListener);
    holder.actionButton.setText(R.string.congratulate_ta);
    // Set visible on every bind so a reused row always shows the button.
    holder.actionButton.setVisibility(View.VISIBLE);
    return convertView;
  }

  private class NotificationViewHolder {

    private ImageView iconView;
    private TextView  nameView;
    private TextView  descView;
    private TextView  dateView;
    private Button    actionButton;
  }

  /**
   * A single instance is shared by all rows; it depends on the keyed tag set in getView to know
   * which message was tapped.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // Only the avatar and the button get this listener, and getView tags both first, so the tag
      // is present when a tap arrives.
      FeedMessage tag = (FeedMessage) view.getTag(R.id.ad_list);
      Intent targetIntent;
      switch (view.getId()) {
        case R.id.btn_action:
          targetIntent = new Intent(context, ChatActivity.class);
          targetIntent.putExtra("fuid", tag.getFuid());
          targetIntent.putExtra("favatar", tag.getAvatar());
          targetIntent.putExtra("fnickname", tag.getNickname());
          targetIntent.putExtra("f_gender", tag.getGender());
          break;
        case R.id.iv_glory_notification:
          targetIntent = new Intent(context, CardActivity.class);
          targetIntent.putExtra("id", tag.getFuid());
          break;
        // Taps on other views leave without starting anything.
        default:
          return;
      }

      context.startActivity(targetIntent);
    }
  };
}
