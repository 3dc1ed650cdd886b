/*
 * Renders Notice objects as rows showing an icon, a title, a formatted date and the note text. A
 * null list counts as empty. Each row caches its four views in a ViewHolder stored as its tag, so
 * recycled rows skip findViewById. Icons come from the shared ImageLoader instance got in the
 * constructor.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Notice;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 系统通知列表
 *
 */
public class SystemNoticeAdapter extends BaseAdapter {
    private Context context;
    private List<Notice> notices;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    public SystemNoticeAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        // A null list reports zero rows rather than failing, so the adapter can be built before
        // any notices are loaded.
        if (notices != null) {
            return notices.size();
        } else {
            return 0;
        }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.system_notification_cell, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.iv_system_notification_icon);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.tv_system_name);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.tv_system_content);
            holder.dateText = (TextView) convertView
                    .findViewById(R.id.tv_system_dateline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the list is null or empty, or the position is past its end, the row comes back
        // unbound. A recycled row then keeps whatever it showed last: with three notices, position
        // 3 returns its convertView untouched.
        if (notices != null && notices.size() > 0 && position < notices.size()) {
            Notice systemNoticeInfo = notices.get(position);
            // The loader takes the notice's image value and fills the recycled icon view, so every
            // bind requests the image for the current notice.
            imageLoader.displayImage(systemNoticeInfo.getImage(), holder.icon);
            holder.titleText.setText(systemNoticeInfo.getTitle());
            holder.dateText.setText(Utils.formatDate(systemNoticeInfo.getDate()));
            // The note is decoded by Utils.decodeText first, and only the decoded result goes
            // through Utils.toDisplayText.
            holder.contentText.setText(Utils.toDisplayText(Utils.decodeText(systemNoticeInfo.getNote())));

        }
        return convertView;
    }


    private class ViewHolder {
        private ImageView icon;
        private TextView titleText;
        private TextView contentText;
        private TextView dateText;
    }

}
