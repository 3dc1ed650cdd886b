/*
 * Adds to the stage poster rotation what a room banner needs: single posters pushed by the room
 * are merged in, a poster's image is changed by id, and the chat's right margin is published in
 * the static currentMargin. Because currentMargin is static, every reader sees the last banner's
 * value. release stops the turns, empties the list and resets the margin to 0.
 */
package com.alsania.ui.room;

import android.widget.RelativeLayout;

import com.alsania.domain.Activity2;
import com.alsania.mvvm.gift.AudioShowPresenter;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The room's banner posters at the side of the chat: the stage posters' turning and tap, beside
 * the chat, which keeps currentMargin clear at its right while the banner shows.
 */
public class PosterBanner extends PosterController {

    /** The chat's right margin beside a shown banner. */
    public static int smallMargin = DensityUtils.dp2px(80f);
    /** The chat's right margin now: smallMargin while the banner shows, else 0. */
    public static int currentMargin = 0;

    public PosterBanner(AudioShowPresenter presenter) {
        super(presenter);
    }

    public void attachToContainer(RelativeLayout container) {
        attach(container);
    }

    public void setPosters(List<Activity2> list) {
        showPosters(list);
    }

    /** One poster pushed by the room: it replaces the poster of the same id, or joins the list. */
    public void setPosterJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // A matching id is replaced in place and rebound without restarting the rotation. A new id
        // goes through setPosters, which restarts from the first poster.
        Activity2 poster = Activity2.fromJson(json);
        for (int i = 0; i < posters.size(); i++) {
            if (posters.get(i).getId() == poster.getId()) {
                posters.set(i, poster);
                bindCurrent();
                return;
            }
        }
        // The list is copied because showPosters clears posters before adding the list; passing
        // posters itself would leave it empty.
        List<Activity2> list = new ArrayList<>(posters);
        list.add(poster);
        setPosters(list);
    }

    /** The time each poster stays, in milliseconds. */
    public void setPosterTime(int millis) {
        updateTime(millis);
    }

    public void refreshPoster(String id, String image) {
        for (Activity2 poster : posters) {
            // Ids are compared as text, so "12" matches id 12. Every poster with that id is
            // updated, but only the current one is rebound.
            if (String.valueOf(poster.getId()).equals(id)) {
                poster.setImage(image);
            }
        }
        bindCurrent();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        posters.clear();
        currentMargin = 0;
    }

    @Override
    protected void refreshVisibility() {
        // The margin is set before the container's visibility changes, so it already matches when
        // the banner appears or goes.
        currentMargin = isShowing() ? smallMargin : 0;
        super.refreshVisibility();
    }
}
