/*
 * Lists songs that can be requested, one row per Song with its name, original singer and a request
 * button. Every button shares the one listener passed to the constructor, and each button carries
 * its song id as its tag so that listener can tell which song was tapped. Rows are filled from the
 * list given to setSongs and reused through a holder stored in the view's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.Song;
import com.alsania.domain.UserInfo;

import java.util.ArrayList;

public class ClickSongListAdapter extends BaseAdapter {
    private int category;
    private int count = 0;
    private Context context;
    private UserInfo owner;
    private ArrayList<Song> songs;

    private View.OnClickListener clickListener;

    public ClickSongListAdapter(int category, UserInfo owner,
            View.OnClickListener listener, Context ctx) {
        this.clickListener = listener;
        this.context = ctx;
        this.category = category;
        this.owner = owner;
    }

    /**
     * Caches the size, so later changes to the same list stay invisible to getCount until this is
     * called again; a null list throws here.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
        this.count = songs.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the Song.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ClickSongViewHolder holder;

        if (convertView == null) {
            holder = new ClickSongViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.clicksong_item_layout, viewGroup, false);
            holder.authorText = (TextView) convertView
                    .findViewById(R.id.tv_author);
            holder.songNameText = (TextView) convertView
                    .findViewById(R.id.tv_song_name);
            holder.clickButton = (Button) convertView
                    .findViewById(R.id.bt_clicksong);
            convertView.setTag(holder);
        } else {
            holder = (ClickSongViewHolder) convertView.getTag();
        }

        Song song = songs.get(i);
        holder.songNameText.setText(song.getSongName());
        holder.authorText.setText(song.getOriginalSinger());
        // Tag and listener are set on every bind because a recycled row may have been bound to a
        // different song, so the id always matches the row on screen.
        holder.clickButton.setTag(Integer.valueOf(song.getSongId()));
        holder.clickButton.setOnClickListener(clickListener);

        return convertView;
    }

    public class ClickSongViewHolder {
        TextView authorText;
        TextView songNameText;
        Button clickButton;
    }

}
