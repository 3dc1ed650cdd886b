/*
 * A one-line text banner that slides into a LinearLayout from the left, rests, then leaves and
 * reports the end to a listener. setContainer and setDurations must come before showText, which
 * measures the text, adds this view to the container and starts the sequence. Each step is a
 * TranslateAnimation whose end callback starts the next one: enter, then a hold for
 * scrollDuration. Text wider than 236dp then takes a 2 s scroll by its overflow and a 2 s hold;
 * shorter text takes a hold of enterDuration. The last step empties the container and calls
 * onFinished.
 */
package com.alsania.show.view;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsania.utils.DensityUtils;

public class SlidingTextView extends AppCompatTextView {

    private LinearLayout container;
    private OnSlideOutListener listener;

    /**
     * width is the measured text width in px, and maxWidth is 236dp in px as set by setContainer.
     * Text wider than maxWidth scrolls by the difference.
     */
    private int width;
    private int maxWidth;
    private Spanned text;

    private int enterDuration;
    private int scrollDuration;

    public interface OnSlideOutListener {
        void onFinished(SlidingTextView view);
    }


    public SlidingTextView(Context context) {
        super(context);
        initTextStyle();
    }

    private void initTextStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(getContext(), 15.0F));
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setMaxLines(1);
    }

    private Animation getEnterTranslateAnimation() {
        // Starts one full text width left of the laid-out spot and stops 8dp to its right.
        Animation enterTranslate = new TranslateAnimation(-width,
                DensityUtils.dp2px(getContext(), 8.0F),
                0,
                0);
        enterTranslate.setDuration(enterDuration);
        return enterTranslate;
    }

    private Animation getExitTranslate2Animation() {
        // Start and end are equal, so this holds the text at its scrolled end for 2 s instead of
        // moving it.
        Animation exitTranslate2 = new TranslateAnimation(-(width - maxWidth),
                -(width - maxWidth),
                0,
                0);
        exitTranslate2.setDuration(2000);
        return exitTranslate2;
    }

    private Animation getExitTranslateAnimation() {
        // Start and end are equal, so this holds the text at the 8dp offset for enterDuration.
        Animation exitTranslate = new TranslateAnimation(DensityUtils.dp2px(getContext(), 8.0F),
                DensityUtils.dp2px(getContext(), 8.0F),
                0,
                0);
        exitTranslate.setDuration(enterDuration);
        return exitTranslate;
    }

    private Animation getNormalTranslate2Animation() {
        // Example: at density 3, maxWidth is 708 px. Text 900 px wide moves from 24 px to -192 px
        // over 2 s, so its right edge ends at 708 px.
        Animation normalTranslate2 = new TranslateAnimation(DensityUtils.dp2px(getContext(), 8.0F),
                -(width - maxWidth),
                0,
                0);
        normalTranslate2.setDuration(2000);
        return normalTranslate2;
    }

    private Animation getNormalTranslateAnimation() {
        // Holds at 8dp for scrollDuration, leaving the start of the text readable.
        Animation normalTranslate = new TranslateAnimation(DensityUtils.dp2px(getContext(), 8.0F),
                DensityUtils.dp2px(getContext(), 8.0F),
                0,
                0);
        normalTranslate.setDuration(scrollDuration);
        return normalTranslate;
    }


    protected void startScroll() {
        // None of these animations fill after, so the view snaps back between steps. Each step
        // therefore starts exactly where the previous one ended: 8dp after entering, or the
        // negative overflow after scrolling.
        Animation normalTranslate = getNormalTranslateAnimation();
        normalTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Equal widths take the short path, since only strictly wider text has anything to
                // scroll.
                if (width > maxWidth) {
                    scrollOut();
                } else {
                    slideOut();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(normalTranslate);
    }

    public void setDurations(int enter, int scroll) {
        this.enterDuration = enter;
        this.scrollDuration = scroll;
    }


    /**
     * 开始播放跑马灯动画
     *
     * @param text 跑马灯内容
     */
    public void showText(Spanned text) {
        this.text = text;
        setText(this.text);
        //测量出文字的宽度
        measure(0, 0);
        // The container slot is exactly as wide as the text, so the offsets above are measured
        // against the whole text.
        width = getMeasuredWidth();
        LinearLayout.LayoutParams hs = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        hs.gravity = Gravity.CENTER_VERTICAL;
        container.addView(this, hs);

        Animation enterTranslate = getEnterTranslateAnimation();
        enterTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startScroll();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(enterTranslate);
    }

    /**
     * 设置动画的容器与结束监听
     */
    public void setContainer(LinearLayout container, OnSlideOutListener outListener) {
        this.container = container;
        this.listener = outListener;
        this.maxWidth = DensityUtils.dipToPx(236.0F);
    }

    protected void scrollOut() {
        Animation normalTranslate2 = getNormalTranslate2Animation();
        normalTranslate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideOutRest();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(normalTranslate2);
    }

    protected void slideOut() {
        Animation exitTranslate = getExitTranslateAnimation();
        exitTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears every child of the container, not only this view, before telling the
                // listener.
                container.removeAllViews();
                if (listener != null) {
                    listener.onFinished(SlidingTextView.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(exitTranslate);
    }

    protected void slideOutRest() {
        Animation exitTranslate2 = getExitTranslate2Animation();
        exitTranslate2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same ending as slideOut, reached after the long text has scrolled and been held
                // at its end.
                container.removeAllViews();
                if (listener != null) {
                    listener.onFinished(SlidingTextView.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(exitTranslate2);
    }
}
