/*
 * Shows a list of posters one at a time in an ImageView added to a given container, steps to the
 * next on a main-thread Handler timer, and opens the current poster's app URL on tap. Visibility
 * is the AND of three things: the room's info-view state, the user's show or hide, and a non-empty
 * list. refreshVisibility recomputes it after every change. Before attach the list is kept, but
 * nothing is bound or shown until attach and a later bind.
 */
package com.alsania.ui.room;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.Activity2;
import com.alsania.mvvm.gift.AudioShowPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's stage posters: one at a time in their frame, turning to the next every turn time;
 * a tap opens the poster's page. Hidden while the room's info views are, or when the user hides
 * posters.
 */
public class PosterController {

    private final AudioShowPresenter presenter;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final List<Activity2> posters = new ArrayList<>();
    private ViewGroup container;
    private ImageView posterView;
    private int turnMillis = 5000;
    private int current;
    private boolean shown = true;
    private boolean infoVisible = true;

    /**
     * The runnable reposts itself only while there are two or more posters, so a list of 0 or 1
     * ends the cycle. With 3 posters, current goes 0, 1, 2, 0.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (posters.size() > 1) {
                current = (current + 1) % posters.size();
                bindCurrent();
                handler.postDelayed(this, turnMillis);
            }
        }
    };

    public PosterController(AudioShowPresenter presenter) {
        this.presenter = presenter;
    }

    public void attach(ViewGroup container) {
        this.container = container;
        posterView = new ImageView(presenter.getContext());
        posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check covers a tap after the list has shrunk. An empty app URL makes
                // the tap do nothing.
                if (current < posters.size() && !TextUtils.isEmpty(posters.get(current).getAppUrl())) {
                    presenter.getActivity().openUrl(posters.get(current).getAppUrl());
                }
            }
        });
        container.addView(posterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container's visibility is applied as soon as it is known, so an empty list keeps it
        // gone.
        refreshVisibility();
    }

    public void showPosters(List<Activity2> list) {
        posters.clear();
        posters.addAll(list);
        // Rotation restarts from the first poster, and any pending turn is cancelled so two timers
        // never run at once.
        current = 0;
        handler.removeCallbacks(turn);
        bindCurrent();
        handler.postDelayed(turn, turnMillis);
        refreshVisibility();
    }

    /** The time each poster stays, in milliseconds. */
    public void updateTime(int millis) {
        // Zero or negative times are ignored. A new time applies from the next scheduled turn, not
        // to the one already pending.
        if (millis > 0) {
            turnMillis = millis;
        }
    }

    /** Follows the room's info views. */
    public void setVisible(boolean visible) {
        infoVisible = visible;
        refreshVisibility();
    }

    public void show() {
        shown = true;
        refreshVisibility();
    }

    public void hide() {
        shown = false;
        refreshVisibility();
    }

    protected boolean isShowing() {
        // All three must hold; hiding by the user survives later changes of the info views.
        return infoVisible && shown && !posters.isEmpty();
    }

    protected void refreshVisibility() {
        if (container != null) {
            container.setVisibility(isShowing() ? View.VISIBLE : View.GONE);
        }
    }

    protected void bindCurrent() {
        // Nothing is bound before attach or for an out-of-range index, such as an empty list.
        if (posterView != null && current < posters.size()) {
            ImageLoadHelper.loadImage(presenter.getContext(), posters.get(current).getImage(), posterView);
        }
    }
}
