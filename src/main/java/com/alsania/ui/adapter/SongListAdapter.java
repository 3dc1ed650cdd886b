/*
 * Adapter for song search results that shows one placeholder row when there are no songs. Each
 * song row shows either a progress bar or a play button. Before it picks the button style, it
 * scans the local mp3 folder, copies the index of a file whose album, singer and title match into
 * the track, and then asks the track whether it is downloaded. Button clicks go to a shared
 * listener, which reads the row position from the button's tag.
 */
package com.alsania.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.audio.AudioTrack;
import com.alsania.ui.view.SearchSongView;
import com.alsania.utils.PathConfig;
import com.alsania.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SongListAdapter extends BaseAdapter {

    /**
     * Null until setSongs is called; a null or empty list produces the placeholder row.
     */
    private ArrayList<AudioTrack> songs;
    private Context context;
    private SearchSongView.SongClickListener listener;

    public SongListAdapter(Context context, SearchSongView.SongClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // 读取本地已下载的mp3，文件名格式为 album#####singer#####title#####index.mp3
    private ArrayList<AudioTrack> loadLocalSongs() {
        // Example: a file "A#####B#####C#####12.mp3" splits into four parts, the last part loses
        // its 4-character extension to give "12", and the track gets index 12. A missing folder
        // yields an empty list.
        ArrayList<AudioTrack> downloadSong = new ArrayList<AudioTrack>();
        File dir = new File(PathConfig.baseDir + "mp3" + File.separator);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isDirectory()) {
                        String fn = files[i].getName();
                        if (fn.trim().endsWith(".mp3")) {
                            String array[] = fn.split("#####");
                            // Names that do not split into exactly four parts, or whose last part
                            // is not all digits, are skipped.
                            if (array.length == 4) {
                                String lastArray = array[3].substring(0, array[3].length() - 4);
                                if (!lastArray.matches("[0-9]+"))
                                    continue;
                                AudioTrack audioTrack = new AudioTrack();
                                audioTrack.album = array[0];
                                audioTrack.singer = array[1];
                                audioTrack.title = array[2];
                                audioTrack.index = Integer.parseInt(lastArray);
                                downloadSong.add(audioTrack);
                            }
                        }
                    }
                }
                // Orders local songs by ascending index; equal indexes compare as equal.
                Collections.sort(downloadSong, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object o) {
                        AudioTrack track = (AudioTrack) lhs;
                        AudioTrack newTrack = (AudioTrack) o;
                        // Trace: indexes 5 and 3 give ret 0 from the ternary, then 1 because 5 >
                        // 3; indexes 3 and 5 give -1.
                        int ret = track.index < newTrack.index ? -1 : 0;
                        if (track.index > newTrack.index)
                            ret = 1;
                        return ret;
                    }
                });
            }
        }
        return downloadSong;
    }

    /**
     * The list reference is kept as given and the view is refreshed at once.
     */
    public void setSongs(ArrayList<AudioTrack> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty or null list still counts as one row, so getView can show the placeholder.
        return songs == null || songs.size() <= 0 ? 1 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers find the row from the position stored in the button's tag.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder songViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.search_song_item, null);
            songViewHolder = new SongViewHolder();
            songViewHolder.tagImage = (ImageView) convertView.findViewById(R.id.iv_tag);
            songViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_song_name);
            songViewHolder.singerText = (TextView) convertView.findViewById(R.id.tv_song_singer);
            songViewHolder.selectText = (TextView) convertView.findViewById(R.id.tv_song_select);
            songViewHolder.background = (LinearLayout) convertView.findViewById(R.id.ll_bg);
            songViewHolder.songItem = (RelativeLayout) convertView.findViewById(R.id.song_item);
            songViewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.rpb_download);
            convertView.setTag(songViewHolder);
        } else {
            songViewHolder = (SongViewHolder) convertView.getTag();
        }
        if (songs != null && songs.size() > 0) {
            AudioTrack track = songs.get(position);
            songViewHolder.background.setVisibility(View.GONE);
            songViewHolder.songItem.setVisibility(View.VISIBLE);
            // A track whose duration field equals 1 shows the progress bar instead of the button
            // and skips the local scan.
            if (track.duration == 1) {
                songViewHolder.progressBar.setVisibility(View.VISIBLE);
                songViewHolder.selectText.setVisibility(View.GONE);
            } else {
                songViewHolder.progressBar.setVisibility(View.GONE);
                songViewHolder.selectText.setVisibility(View.VISIBLE);
                // The folder is scanned again for every bound row. A matching file's index is
                // written into the track object itself, so the change stays in the songs list.
                ArrayList<AudioTrack> localSongs = loadLocalSongs();
                for (int i = 0; i < localSongs.size(); i++) {
                    if (localSongs.get(i).album.equals(track.album) && localSongs.get(i).title.equals(track.title) && localSongs.get(i).singer.equals(track.singer))
                        track.index = localSongs.get(i).index;
                }
                // Both states show the same text; only the color, background and tag image differ.
                if (track.isDownloaded()) {
                    songViewHolder.tagImage.setImageResource(R.drawable.song_downlaod_tag);
                    songViewHolder.selectText.setText("播放");
                    songViewHolder.selectText.setTextColor(Color.parseColor("#ff7747"));
                    songViewHolder.selectText.setBackgroundResource(R.drawable.song_select_bg);
                } else {
                    songViewHolder.tagImage.setImageResource(R.drawable.song_undownlaod_tag);
                    songViewHolder.selectText.setText("播放");
                    songViewHolder.selectText.setTextColor(Color.parseColor("#6cb440"));
                    songViewHolder.selectText.setBackgroundResource(R.drawable.song_download_bg);
                }
            }
            // The position in the tag lets the shared listener find the track that was tapped.
            songViewHolder.selectText.setTag(position);
            songViewHolder.selectText.setOnClickListener(listener);
            // Album and singer go through Html.fromHtml, so markup in them is rendered rather than
            // shown as text.
            songViewHolder.nameText.setText(Html.fromHtml(track.album));
            songViewHolder.singerText.setText(Html.fromHtml(track.singer));
        } else {
            // Placeholder row: the background layout is shown and the song item is hidden.
            songViewHolder.background.setVisibility(View.VISIBLE);
            songViewHolder.songItem.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class SongViewHolder {
        public RoundProgressBar progressBar;
        public RelativeLayout songItem;
        public LinearLayout background;
        public ImageView tagImage;
        public TextView nameText;
        public TextView singerText;
        public TextView selectText;
    }

}
