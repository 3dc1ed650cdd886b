/*
 * Shows an integer as a horizontal row of digit images. setNumber clears the row and adds one
 * ImageView per decimal digit, using the drawable at that digit's index in the table. Sizes are
 * read when each digit view is built, so setHeight affects only later setNumber calls.
 */
package com.alsania.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

public class CustomArmyLvlView extends LinearLayout {

    private Context context;
    private int itemHeight = 10;
    /**
     * Index i holds the image for digit i, so the entries must stay in order from 0 to 9.
     */
    private int[] digitResIds = {
            R.drawable.showself_team_teamlevel_num_0,
            R.drawable.showself_team_teamlevel_num_1,
            R.drawable.showself_team_teamlevel_num_2,
            R.drawable.showself_team_teamlevel_num_3,
            R.drawable.showself_team_teamlevel_num_4,
            R.drawable.showself_team_teamlevel_num_5,
            R.drawable.showself_team_teamlevel_num_6,
            R.drawable.showself_team_teamlevel_num_7,
            R.drawable.showself_team_teamlevel_num_8,
            R.drawable.showself_team_teamlevel_num_9
    };

    public CustomArmyLvlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(11)
    public CustomArmyLvlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public CustomArmyLvlView(Context context) {
        super(context);
        this.context = context;
    }

    private void addDigitView(int resId) {
        ImageView imageView = new ImageView(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An itemHeight of 0 keeps wrap_content, so each image uses its own size.
        if (itemHeight != 0) {
            lp.height = DensityUtils.dip2px(context, itemHeight);
            // Width keeps a 14:19 ratio using integer division. A 10 dp height at density 2 is 20
            // px, which gives 20 * 14 / 19 = 14 px wide.
            lp.width = lp.height * 14 / 19;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundResource(resId);
        addView(imageView, lp);
    }

    public void setHeight(int h) {
        itemHeight = h;
    }

    public void setNumber(int number) {
        String str = String.valueOf(number);
        removeAllViews();
        for (int i = 0; i < str.length(); i++) {
            // Subtracting 48, the character code of '0', turns a digit character into its value;
            // '7' gives 7, which selects index 7.
            int digit = str.charAt(i) - 48;
            if (digit < 10) {
                addDigitView(digitResIds[digit]);
            }
        }
    }
}
