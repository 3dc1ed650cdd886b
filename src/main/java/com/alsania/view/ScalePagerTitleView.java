/*
 * A pager tab title that adds scaling to the parent's colour transition, moving between minScale
 * and full size as a tab is entered or left.
 */
package com.alsania.view;

import android.content.Context;

public class ScalePagerTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView {
    /**
     * The scale a tab reaches when fully left; the default is 0.95.
     */
    private float minScale = 0.95f;

    public ScalePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
    }

    @Override
    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {
        super.onEnter(index, totalCount, percent, leftToRight);
        // Grows linearly with percent. At 0.5 with the default, the scale is 0.95 + 0.05 × 0.5 =
        // 0.975, and it reaches 1.0 at percent 1.
        setScaleX(minScale+(1.0f - minScale)*percent);
        setScaleY(minScale+(1.0f - minScale)*percent);
    }

    @Override
    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {
        super.onLeave(index, totalCount, percent, leftToRight);
        // Mirror of onEnter: percent 0 gives 1.0 and percent 1 gives minScale.
        setScaleX((minScale -1.0f)*percent + 1.0f);
        setScaleY((minScale -1.0f)*percent + 1.0f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
