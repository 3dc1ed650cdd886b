/*
 * A LinearLayout whose constructor always sets horizontal orientation. It also resolves the app's
 * white colour and a 29dp square item size into pixels and keeps them in fields. Only AttributeSet
 * constructors exist, so it is created from XML attributes.
 */
package com.alsania.view.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.leisi.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;

/**
 * 介绍: 初始化 LinearLayout的 一些参数
 */
public class HorizontalLinearLayout extends LinearLayout {

    private int bgColor;
    private int itemWidth;
    private int itemHeight;

    /**
     * Passes defStyleAttr 0, so no default style attribute is applied.
     */
    public HorizontalLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgColor = ShowSelfApp.getAppContext().getResources().getColor(R.color.WhiteColor);
        // Both dimensions are the same 29dp, converted to pixels for the current screen density.
        itemWidth = DensityUtils.dipToPx(29);
        itemHeight = DensityUtils.dipToPx(29);
        setOrientation(LinearLayout.HORIZONTAL);//设置水平方向
    }
}
