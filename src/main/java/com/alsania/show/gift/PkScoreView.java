/*
 * Binds and updates a PK score panel. inflate must run first, since it sets rootView and the image
 * and text fields that the other methods use. showPkScore loads the grade icon for gradeId and
 * shows the score. updateStreak shows the winning-streak image with an expand animation or hides
 * it, and streakVisible records which.
 */
package com.alsania.show.gift;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;

public class PkScoreView {
    private boolean streakVisible = true;
    private Activity activity;
    private View rootView;
    private ImageView rankImage;
    private TextView scoreText;
    private ImageView streakImage;

    public PkScoreView(Activity activity) {
        this.activity = activity;
    }

    private void bindViews() {
        rankImage = (ImageView) findView(R.id.iv_pk_score_rank);
        scoreText = (TextView) findView(R.id.tv_pk_score);
        streakImage = (ImageView) findView(R.id.iv_winning_streak);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * With a non-null root, View.inflate attaches the layout to root and returns root itself, so
     * rootView, findView and setViewVisible then work on that parent.
     */
    public View inflate(ViewGroup root) {
        rootView = View.inflate(activity, R.layout.pk_score_layout, root);
        bindViews();
        return rootView;
    }

    /**
     * Only a positive count loads and shows the image; zero or less changes nothing, and hiding is
     * left to updateStreak.
     */
    public void showWinningStreak(int num) {
        if (num > 0) {
            String url = ResourceConfig.getPkWinTimesUrl(num);
            ImageLoader imageLoader = ImageLoader.getInstance(activity);
            imageLoader.displayImage(url, streakImage);
            streakImage.setVisibility(View.VISIBLE);
            streakVisible = true;
        }
    }

    public void showPkScore(int gradeId, int score) {
        ImageLoader imageLoader = ImageLoader.getInstance(activity);
        String gradeUrl = ResourceConfig.getPkGradeIcon(gradeId);
        // Load errors are only logged, which leaves the previous icon in place.
        imageLoader.displayImage(gradeUrl, rankImage, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.i("tag", "------onErrorResponse---->>" + arg0.getMessage());
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                rankImage.setImageBitmap(container.getBitmap());
            }
        });
        if (scoreText.getVisibility() != View.VISIBLE)
            scoreText.setVisibility(View.VISIBLE);
        scoreText.setText(score + "");
    }

    public void setViewVisible(boolean b) {
        rootView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void updateStreak(int streak) {
        if (streak > 0) {
            showWinningStreak(streak);
            Animation pkExpand = AnimationUtils.loadAnimation(activity, R.anim.pk_expand);
            streakImage.startAnimation(pkExpand);
        } else {
            streakImage.clearAnimation();
            streakImage.setVisibility(View.GONE);
            streakVisible = false;
        }
    }
}
