/*
 * Lays out one horizontal row of rounded poster images, one per JSON item, each a third of the
 * screen width wide. buildView derives the poster width and row height from the screen width,
 * inflates the root once and reuses it, then clears and rebuilds the poster list through
 * addPosters and adds each poster to the row. Each poster carries its JSON object as tag, and the
 * click listener must be set before buildView to reach it. refreshNeeded is cleared by buildView
 * and set by callers.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallPosterView {
    private View rootView;
    private LinearLayout contentLayout;

    private ArrayList<View> posterViews;
    private boolean refreshNeeded = true;
    private int height;

    private View.OnClickListener clickListener;

    /**
     * Appends to posterViews, which buildView clears first; jsonArray must not be null because its
     * length is read directly.
     */
    private void addPosters(Context context, JSONArray jsonArray) {
        int num = jsonArray.length();

        // One match-parent params object is shared by every image, each inside its own
        // RelativeLayout.
        RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < num; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            RelativeLayout view = new RelativeLayout(context);
            ImageView poster = new ImageView(context);
            ImageLoadHelper.loadImageRound(context, json.optString("image"), DensityUtils.dp2px(4.0F), poster);

            // A listener set after the build does not reach existing posters.
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
            view.setTag(json);

            view.addView(poster, posterParams);
            posterViews.add(view);
        }
    }

    public View buildView(Context context, ViewGroup root, JSONArray jsonArray) {
        // Screen width minus four 3dp gaps; e.g. a 1080px screen at 3px per dp gives 1080 - 36 =
        // 1044.
        double rawWidth = StatusBarUtils.getScreenWidth() - DensityUtils.dp2px(3.0F) * 4;
        int singleWidth = (int) (rawWidth * 1.0 / 3);
        // Height keeps a 115:38 width-to-height ratio plus 8dp; e.g. width 348 gives 13224 / 115 =
        // 114 after truncation, plus 24 = 138px.
        height = (int) (singleWidth * 38.0 / 115) + DensityUtils.dp2px(8.0F);
        // Height is applied only when the root is first inflated, so later builds keep the first
        // height.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.hall_poster_view, root, false);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            rootView.setLayoutParams(params);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        }
        contentLayout.removeAllViews();

        if (posterViews == null) {
            posterViews = new ArrayList<>();
        } else {
            posterViews.clear();
        }

        addPosters(context, jsonArray);

        // Each poster gets the computed width and a 3dp left margin, matching the gaps subtracted
        // above.
        LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(singleWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        posterParams.leftMargin = DensityUtils.dp2px(3.0F);

        for (View posterView : posterViews) {
            contentLayout.addView(posterView, posterParams);
        }


        rootView.postInvalidate();

        // Marks the row current until a caller sets the flag again.
        refreshNeeded = false;

        return rootView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public boolean getRefreshNeeded() {
        return refreshNeeded;
    }
}
