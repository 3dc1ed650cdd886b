/*
 * Animates a view's layout height linearly between two pixel values by rewriting its layout params
 * on each animation frame.
 */
package com.alsania.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
    private View targetView;
    private int startHeight;
    private int heightDelta;

    public HeightAnimation(View view) {
        this.targetView = view;
    }

    /**
     * 设置动画执行范围
     *
     * @param start 动画开始时View的高
     * @param end   动画结束时View的高
     */
    public void setRange(int start, int end) {
        startHeight = start;
        // Each frame's height is start plus delta times progress; e.g. a range of 100 to 300 at
        // progress 0.5 gives 200.
        heightDelta = end - startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        targetView.getLayoutParams().height = (int) (startHeight + heightDelta * interpolatedTime);
        // requestLayout makes the new height take effect, which is why willChangeBounds reports
        // true.
        targetView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
