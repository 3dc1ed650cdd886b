/*
 * Backs a room pager in which each page shows a room's cover image, loaded with Glide from the
 * room label. Each page view is tagged with its CodeLabel and given its position as its view id.
 * Removed page views go into recycledViews and are reused before any new view is inflated. The
 * listener is called once, for the first page built at position 0, so the caller can set up the
 * room inside that view.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.leisi.ui.R;
import com.alsania.domain.CodeLabel;
import com.alsania.net.glide.transform.RoundedCornersTransform;
import com.alsania.utils.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoomPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private Context context;
    //移除的布局缓存起来复用
    private ArrayList<View> recycledViews = new ArrayList<>();
    private OnRoomInitListener listener;

    //保证加载的是第一个视图
    private boolean initialized = true;
    private List<CodeLabel> rooms;

    public RoomPagerAdapter(Context context, List<CodeLabel> rooms, @NonNull OnRoomInitListener listener) {
        this.context = context;
        this.rooms = rooms;
        this.listener = listener;
        // Throws a NullPointerException at construction when no listener is given, so later calls
        // need no null check.
        Objects.requireNonNull(this.listener);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (recycledViews.size() > 0) {
            // Reuses the oldest removed view; its old id and tag are overwritten below.
            view = recycledViews.remove(0);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.room_vertical_view_pager_item, null);
        }
        container.addView(view);

        // Once the first page-0 build clears the flag, later page-0 builds do not call onInitRoom
        // again.
        if (initialized && position == 0) {
            initialized = false;
            listener.onInitRoom((ViewGroup) view);
        }

        ImageView iv_room_big_avatar = view.findViewById(R.id.iv_room_big_avatar);
        AppLog.logDebug("xxxxxxxxxxxx333", rooms.get(position).getLabel());
        // The label is used as the image address, and the room background drawable is shown both
        // while loading and on failure.
        com.bumptech.glide.Glide.with(context).load(rooms.get(position).getLabel())
                .placeholder(R.drawable.normal_room_load_bg)
                .error(R.drawable.normal_room_load_bg)
                .transform(new RoundedCornersTransform(5, 8))
                .into(iv_room_big_avatar);
        //设置页面的id
        view.setId(position);
        // Keeps the room object on the view so that code holding a page view can find its room.
        view.setTag(rooms.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Removed views are kept for instantiateItem rather than discarded.
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    public interface OnRoomInitListener {
        void onInitRoom(ViewGroup roomView);
    }


}
