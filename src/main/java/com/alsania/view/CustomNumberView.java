/*
 * Displays an integer as a row of TextViews, one per character of its decimal string. Each box
 * gets the configured background, white centered text and a 10 px left margin. setNumberBackground
 * and setTextSize must be called before setNumber, because their values are read while the digit
 * views are built.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.utils.DensityUtils;

public class CustomNumberView extends LinearLayout {

    private Context context;
    private int numberBackground;
    private int textSize;

    public CustomNumberView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public CustomNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void addDigitView(CharSequence number) {
        TextView tv = new TextView(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tv.setBackgroundResource(numberBackground);
        lp.setMargins(10, 0, 0, 0);
        tv.setText(number);
        // textSize is given in dp. It is converted to pixels here and applied with COMPLEX_UNIT_PX
        // so it is not scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtils.dip2px(context, textSize));
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        addView(tv, lp);
    }

    public void showNumber(int number, int time) {
        String str = String.valueOf(number);
        removeAllViews();
        for (int i = 0; i < str.length(); i++) {
            // Each character gets its own box, so 305 yields "3", "0" and "5".
            addDigitView(str.subSequence(i, i + 1));
        }
    }

    public void setNumber(int number) {
        showNumber(number, 10);
    }

    /**
     * Takes a drawable resource id, which is applied to every digit box built afterwards.
     */
    public void setNumberBackground(int numberBackground) {
        this.numberBackground = numberBackground;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
