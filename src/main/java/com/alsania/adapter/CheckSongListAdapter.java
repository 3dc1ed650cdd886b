/*
 * Renders a list of song requests, one row per PointSong, showing the song name, the requester's
 * nickname, a colored status label and the request time as hours and minutes. The caller supplies
 * the list through setSongs, which also fixes the row count. getView reads rows by position from
 * that same list and reuses inflated rows through a holder stored in the view's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.PointSong;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CheckSongListAdapter extends BaseAdapter {
    private int count = 0;
    private ArrayList<PointSong> songs;
    private Context context;

    public CheckSongListAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Treats the string as seconds since the epoch, scales it to milliseconds and formats it in
     * the device's default time zone; for example "3600" becomes 3,600,000 ms, which is 01:00 in
     * UTC. A null or non-numeric value makes parseLong throw NumberFormatException.
     */
    public String formatTime(String timestamp){
        SimpleDateFormat format =new SimpleDateFormat("HH:mm");
        long timeLong=Long.parseLong(timestamp)*1000L;
        return format.format(new Date(timeLong));
    }

    /**
     * The size is cached here, so items later added to or removed from the same list are not seen
     * by getCount until setSongs is called again; a null list throws here.
     */
    public void setSongs(ArrayList<PointSong> songs) {
        this.songs = songs;
        this.count = songs.size();
    }

    @Override
    public int getCount() {
        // Stays 0 until setSongs runs, so getView never reads the songs field while it is still
        // null.
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the PointSong.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        CheckSongViewHolder holder;

        if (convertView == null) {
            holder = new CheckSongViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.checksong_item_layout, viewGroup, false);
            holder.agreeText = (TextView) convertView
                    .findViewById(R.id.tv_agree_song);
            holder.songNameText = (TextView) convertView
                    .findViewById(R.id.tv_song_name);
            holder.nickText = (TextView) convertView
                    .findViewById(R.id.tv_nick_clicksong);
            holder.agreeTimeText = (TextView) convertView
                    .findViewById(R.id.tv_agree_song_time);
            convertView.setTag(holder);
        } else {
            holder = (CheckSongViewHolder) convertView.getTag();
        }

        PointSong song = songs.get(i);
        holder.songNameText.setText(song.getSongName());
        holder.nickText.setText(song.getNickname());
        // Statuses 1, 2 and 3 select the queued, agreed and rejected labels; any other status sets
        // nothing, so the label keeps whatever the reused row showed before.
        if (song.getStatus() == 2) {
            holder.agreeText.setTextColor(Color.parseColor("#498f23"));
            holder.agreeText.setText("同意");
        } else if (song.getStatus() == 3) {
            holder.agreeText.setTextColor(context.getResources().getColor(R.color.RedColor));
            holder.agreeText.setText("拒绝");
        } else if (song.getStatus() == 1) {
            holder.agreeText.setTextColor(Color.parseColor("#1e84ec"));
            holder.agreeText.setText("排队中");
        }
        holder.agreeTimeText.setText(formatTime(song.getDataline()));
        return convertView;
    }

    public class CheckSongViewHolder {
        TextView agreeText;
        TextView songNameText;
        TextView nickText;
        TextView agreeTimeText;
    }

}
