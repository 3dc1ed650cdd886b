/*
 * Launches floating icons. Each addFloatingIcon call adds a 40dp container at the bottom centre,
 * holding a drawable resource, an image loaded from a URL, or both. The container runs a 500ms
 * fade-and-grow from 0.2 to full size together with a 3000ms flight along a random cubic Bezier
 * curve, from the bottom centre to a random point on the top edge. A listener on the path animator
 * moves the container and fades it each frame, and the container is removed when the whole
 * animation ends. The curve points come from the size saved in onMeasure, so icons can be added
 * only after the layout has been measured.
 */
package com.alsania.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.Random;

@SuppressLint("NewApi")
public class LoveAnimLayout extends RelativeLayout {
    private Random random = new Random();
    /**
     * onMeasure saves these, and randomPoint passes them to Random.nextInt, which needs a positive
     * bound.
     */
    private int height;
    private int width;

    /**
     * The first addFloatingIcon call builds this, and every later icon reuses it.
     */
    private LayoutParams iconParams;

    private LayoutParams bottomCenterParams;

    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Holds four entries, and buildFloatAnimator picks one per icon with nextInt(4).
     */
    private Interpolator[] interpolators;

    private ImageLoader imageLoader;
    private int iconWidth;
    private int iconHeight;
    private Drawable drawable;

    public LoveAnimLayout(Context context) {
        super(context);
        initDefaults();
    }

    public LoveAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public LoveAnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * The fade-scale set and the path animator run together. The randomly chosen interpolator is
     * set on the outer set, which hands it to its child animations. The outer set has no duration
     * of its own, so the children keep 500ms and 3000ms.
     */
    private Animator buildFloatAnimator(View view) {

        AnimatorSet set1 = buildFadeScaleAnimator(view);


        ValueAnimator va = buildPathAnimator(view);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(set1, va);
        finalSet.setInterpolator(interpolators[random.nextInt(4)]);
        finalSet.setTarget(view);

        return finalSet;
    }

    private ValueAnimator buildPathAnimator(View target) {

        // The start point is the icon's top-left corner when centred at the bottom. For example,
        // width 720, height 1280 and icon 120 give (300, 1160).
        PointF pointF0 = new PointF((width - iconWidth) / 2, height - iconHeight);

        // Both control points get a random x. The first lies in the upper half (y below height/2),
        // and the second can lie anywhere vertically.
        PointF pointF1 = randomPoint(2);
        PointF pointF2 = randomPoint(1);

        // The end point lies on the top edge at a random x; this line uses getWidth() rather than
        // the width field.
        PointF pointF3 = new PointF(random.nextInt(getWidth()), 0);

        // The evaluator gets pointF0 and pointF3 as the start and end values, while the two
        // control points stay fixed inside it.
        ValueAnimator va = ValueAnimator.ofObject(new BezierEvaluator(pointF1, pointF2), pointF0, pointF3);
        va.addUpdateListener(new PositionUpdateListener(target));
        va.setTarget(target);
        va.setDuration(3000);

        return va;
    }

    /**
     * Dividing by y narrows the range, so randomPoint(2) with height 1280 yields y from 0 to 639.
     */
    private PointF randomPoint(int y) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt(width);
        pointF.y = random.nextInt(height) / y;
        return pointF;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private AnimatorSet buildFadeScaleAnimator(View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alpha, scaleX, scaleY);
        set.setTarget(target);
        return set;
    }

    /**
     * Either argument may be empty. A value of 0 skips the resource image, and an empty or null
     * URL skips the remote one; if both are empty, an empty container still flies. When both are
     * given, the 39dp URL image is added last, so it is drawn over the resource image.
     */
    public void addFloatingIcon(int pinglunPhotoNumRes, String pinglunPhotoUrl) {
        // An iconWidth of 0 marks the first call, so the size and the shared layout parameters are
        // built only once.
        if (iconWidth == 0) {
            iconWidth = DensityUtils.dp2px(getContext(), 40);
            iconHeight = DensityUtils.dp2px(getContext(), 40);
            iconParams = new LayoutParams(iconWidth, iconHeight);
            iconParams.addRule(CENTER_HORIZONTAL, TRUE);
            iconParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        }

        RelativeLayout iconAnim = new RelativeLayout(getContext());
        if (pinglunPhotoNumRes != 0) {
            drawable = getResources().getDrawable(pinglunPhotoNumRes);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(drawable);
            android.widget.RelativeLayout.LayoutParams fl = new LayoutParams(iconWidth, iconHeight);
            fl.addRule(CENTER_IN_PARENT, TRUE);
            iconAnim.addView(imageView, fl);
        }
        if (!TextUtils.isEmpty(pinglunPhotoUrl)) {
            ImageView imageView = new ImageView(getContext());
            // BitmapLoadListener receives the image asynchronously, possibly after the animation
            // has already started.
            imageLoader.displayImage(pinglunPhotoUrl, imageView, new BitmapLoadListener(imageView));
            android.widget.RelativeLayout.LayoutParams fl = new LayoutParams(DensityUtils.dp2px(getContext(), 39), DensityUtils.dp2px(getContext(), 39));
            fl.addRule(CENTER_IN_PARENT, TRUE);
            iconAnim.addView(imageView, fl);
        }

        addView(iconAnim, iconParams);

        // The removal listener undoes the addView when the set ends. onAnimationEnd also runs
        // after a cancel, so a cancelled icon is removed too.
        Animator animator = buildFloatAnimator(iconAnim);
        animator.addListener(new ViewRemovalListener(iconAnim));
        animator.start();
    }

    private class ViewRemovalListener extends AnimatorListenerAdapter {
        private View view;

        public ViewRemovalListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            removeView(view);
        }
    }

    /**
     * Computes the cubic Bezier (1-t)^3 P0 + 3(1-t)^2 t P1 + 3(1-t) t^2 P2 + t^3 P3. At t = 0.5
     * the weights are 0.125, 0.375, 0.375 and 0.125, so x values 300, 0, 600 and 100 give 37.5 + 0
     * + 225 + 12.5 = 275.
     */
    public class BezierEvaluator implements TypeEvaluator {
        private PointF pointF1;
        private PointF pointF2;

        public BezierEvaluator(PointF pointF1, PointF pointF2) {
            this.pointF1 = pointF1;
            this.pointF2 = pointF2;
        }

        @Override
        public Object evaluate(float time, Object startValue, Object endValue) {

            PointF pointF0 = (PointF) startValue;
            PointF pointF3 = (PointF) endValue;

            float timeLeft = 1.0f - time;
            PointF point = new PointF();


            point.x = timeLeft * timeLeft * timeLeft * pointF0.x
                    + 3 * timeLeft * timeLeft * time * pointF1.x
                    + 3 * timeLeft * time * time * pointF2.x
                    + time * time * time * pointF3.x;

            point.y = timeLeft * timeLeft * timeLeft * pointF0.y
                    + 3 * timeLeft * timeLeft * time * pointF1.y
                    + 3 * timeLeft * time * time * pointF2.y
                    + time * time * time * pointF3.y;

            return point;
        }
    }

    /**
     * Runs on every frame of the path animation.
     */
    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        public PositionUpdateListener(View view) {
            super();
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            PointF point = (PointF) valueAnimator.getAnimatedValue();
            view.setX(point.x);
            view.setY(point.y);
            // Alpha falls linearly from 1 to 0 over the 3000ms path; during the first 500ms the
            // fade-in animator also writes alpha.
            view.setAlpha(1 - valueAnimator.getAnimatedFraction());

        }
    }

    /**
     * Every constructor calls this.
     */
    private void initDefaults() {
        bottomCenterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomCenterParams.addRule(CENTER_HORIZONTAL, -1);
        bottomCenterParams.addRule(ALIGN_PARENT_BOTTOM, -1);

        imageLoader = ImageLoader.getInstance(getContext());

        interpolators = new Interpolator[]{linearInterpolator,
                accelerateInterpolator, decelerateInterpolator,
                accelerateDecelerateInterpolator,};
    }

    public class BitmapLoadListener implements ImageLoader.ImageListener {

        private ImageView imageView;

        public BitmapLoadListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
            // The bitmap goes through Utils.toRoundCorner with a radius argument of 0 before
            // display. A failed load leaves the ImageView as it was.
            imageView.setImageBitmap(Utils.toRoundCorner(response.getBitmap(), 0));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // buildPathAnimator reads these, and each measure pass refreshes them.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }
}
