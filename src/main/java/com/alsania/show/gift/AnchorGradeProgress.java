/*
 * Shows an anchor's running score in a text view, abbreviating large totals, and shows how far
 * that score is from the top of the grade band it falls in. The constructor finds both text views
 * and loads the grade bands from resource config, sorted by ascending score. setValue replaces the
 * stored total and addValue adds to it; both then call refresh, which rewrites the views. show and
 * hide slide the root layout in or out.
 */
package com.alsania.show.gift;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.resource.AnchorGradeBean;
import com.alsania.ui.ShowSelfApp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 主播信息视图
 */
public class AnchorGradeProgress {

    private TextView numberView;
    private TextView hongpiaoView;
    private LinearLayout rootView;
    private long value;
    /**
     * Grade bands in ascending score order; the list stays empty when config returns null.
     */
    private List<AnchorGradeBean> grades = new ArrayList<>();

    public AnchorGradeProgress(LinearLayout rootView) {
        this.rootView = rootView;
        numberView = (TextView) rootView.findViewById(R.id.tv_show_anchor_number);
        hongpiaoView = (TextView) rootView.findViewById(R.id.anchor_hongpiao_value);
        loadGrades();
    }

    /**
     * Callers pass offsets from the band start, so total - current equals scoreUp - value; for a
     * band 1000–5000 and value 3200, refresh passes 2200 and 4000 and the text becomes "差1800".
     */
    private void showRemaining(long current, long total) {
        numberView.setText("差" + (total - current));
    }

    private void loadGrades() {
        List<AnchorGradeBean> grades = ResourceConfig.getResourceListParsedByJson(AnchorGradeBean.class, "shallUserGrades");
        if (grades != null) {
            this.grades.clear();
            this.grades.addAll(grades);
            // Collections.sort is stable, and ties compare as 0, so bands with equal scores keep
            // their config order.
            if (this.grades.size() > 0) {
                // 按 score 升序排列
                Collections.sort(this.grades, new Comparator<AnchorGradeBean>() {
                    @Override
                    public int compare(AnchorGradeBean first, AnchorGradeBean second) {
                        if (first.score > second.score) {
                            return 1;
                        }
                        return first.score < second.score ? -1 : 0;
                    }
                });
            }
        }
    }

    /**
     * Example: 9999 is shown as is, 12345 becomes "1.2万", and 150000000 becomes "1.50亿".
     */
    private void showValue(long value) {
        if (value < 10000) {
            hongpiaoView.setText(value + "");
        } else if (value < 100000000) {
            DecimalFormat format = new DecimalFormat(".0");
            String text = format.format(value / 10000.0);
            hongpiaoView.setText(text + "万");
        } else {
            DecimalFormat format = new DecimalFormat(".00");
            String text = format.format(value / 100000000.0);
            hongpiaoView.setText(text + "亿");
        }
    }

    private void refresh() {
        showValue(value);
        // Every band that contains the value rewrites the remaining text, so if bands overlap the
        // last match wins; if no band matches, the text from the previous refresh stays.
        for (int i = 0; i < grades.size(); i++) {
            AnchorGradeBean grade = grades.get(i);
            long current = grade.score;
            long total = grade.scoreUp;
            // The lower bound is inclusive and the upper is exclusive, so a value equal to scoreUp
            // belongs to the next band.
            if (value >= current && value < total) {
                showRemaining(value - current, total - current);
            }
        }
    }

    public void show() {
        Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.left_in);
        rootView.startAnimation(animation);
        rootView.setVisibility(View.VISIBLE);
    }

    public void setValue(long value) {
        this.value = value;
        refresh();
    }

    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(ShowSelfApp.getInstance(), R.anim.left_out);
        rootView.startAnimation(animation);
        rootView.setVisibility(View.GONE);
    }

    /**
     * The argument is a delta added to the stored total, not a new total.
     */
    public void addValue(long value) {
        this.value += value;
        refresh();
    }
}
