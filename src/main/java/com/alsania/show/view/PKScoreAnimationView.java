/*
 * Floats "+score" labels upward over the view. Each showScore call adds a new TextView at the
 * bottom center and fades and scales it in over 500 ms. The label then follows a random cubic
 * Bezier path to the top edge for 3000 ms while fading out, and it is removed when the animation
 * ends. The view's size and the measured text size set the path endpoints, so labels stay within
 * the view. Several labels can run at once, each with its own animator and listeners.
 */
package com.alsania.show.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;

import java.util.Random;

@SuppressLint("NewApi")
public class PKScoreAnimationView extends RelativeLayout {
	private RelativeLayout.LayoutParams centerParams;
	/**
	 * Taken from the measured size on the first showScore call that sees a nonzero width; while
	 * the measured width is still 0, later calls try again.
	 */
	private int viewWidth,viewHeight;
	private Interpolator[] interpolators;
	private int textColor=Color.parseColor("#e91f0c");
	/**
	 * Size of the "+score" string, measured with a 15dp bold paint that matches the label's style;
	 * the path endpoints use it to keep the label inside the view.
	 */
	private float textWidth;
	private int textHeight;
	private Paint paint;
	private Paint.FontMetricsInt fontMetrics;
	private Random random = new Random();

	public PKScoreAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public PKScoreAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	/**
	 * This constructor also calls initViews, so centerParams and interpolators are set before
	 * showScore.
	 */
	public PKScoreAnimationView(Context context) {
		super(context);
		initViews();
	}	
	private void initViews() {
		centerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		centerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		interpolators = new Interpolator[4];
		interpolators[0] = new LinearInterpolator();
		interpolators[1] = new AccelerateInterpolator();
		interpolators[2] = new DecelerateInterpolator();
		interpolators[3] = new AccelerateDecelerateInterpolator();
	}

	public void showScore(int score) {
		if(score==0)return;
		if(viewWidth==0){
			viewWidth=getMeasuredWidth();
			viewHeight=getMeasuredHeight();
		}
		// The paint is created on first use, since it only serves to measure the text.
		if(paint==null){
			paint=new Paint();
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextSize(DensityUtils.dp2px(ShowSelfApp.getInstance(), 15));
			fontMetrics=paint.getFontMetricsInt();
		}
		String s="+"+score;
		textWidth=paint.measureText(s);
		// The height runs from the font metrics' top to bottom, which is the full line height.
		textHeight=fontMetrics.bottom-fontMetrics.top;
		if(textWidth>viewWidth*2/3){
			for (int i = 14; i > 0; i--) {
				paint.setTextSize(DensityUtils.dp2px(ShowSelfApp.getInstance(), 15));
				fontMetrics=paint.getFontMetricsInt();
				textWidth=paint.measureText(s);
				if(textWidth<=viewWidth*2/3){
					textHeight=fontMetrics.bottom-fontMetrics.top;
					paint.setTextSize(DensityUtils.dp2px(ShowSelfApp.getInstance(), 15));
					fontMetrics=paint.getFontMetricsInt();
					break;
				}
			}
		}
		// Each call adds its own label, so scores arriving close together animate at the same
		// time.
		TextView scoreView = new TextView(getContext());
		// The shared bottom-center params hold the label in place during the fade-in, before
		// PointUpdateListener starts moving it with setX and setY.
		scoreView.setLayoutParams(centerParams);		
		addView(scoreView);
		scoreView.setText("+" + String.valueOf(score));
		scoreView.setTextColor(textColor);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		scoreView.setTypeface(Typeface.DEFAULT_BOLD);
		Animator animator = buildAnimator(scoreView);
		animator.addListener(new RemoveViewOnEndListener(scoreView));
		animator.start();
	}
	public void setTextColor(int color) {
		this.textColor = color;
	}
	/**
	 * Chains the 500 ms fade/scale-in with the 3000 ms path. An interpolator set on an AnimatorSet
	 * is passed on to its child animations, so the random pick replaces the linear interpolator
	 * from buildAlphaScale.
	 */
	private Animator buildAnimator(View showView) {
		AnimatorSet alphaSetAnimator = buildAlphaScale(showView);
		ValueAnimator pathAnimation = buildPathAnimator(showView);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(alphaSetAnimator);
		// This call fixes the order: the fade-in finishes before the path animation starts.
		set.playSequentially(alphaSetAnimator, pathAnimation);
		// nextInt(4) returns 0–3, one index for each of the four interpolators built in initViews.
		set.setInterpolator(interpolators[random.nextInt(4)]);
		set.setTarget(showView);
		return set;
	}

	/*
	 * @function 路径动画，给定起始点、终点和贝塞尔点，形成完整情形的绘制路径
	 */
	private ValueAnimator buildPathAnimator(View target) {
		PointF startPF = getPointF();
		PointF endPF = getPointF();
		// Two random control points inside the view bend the curve. The start point is
		// bottom-centered to match where the label sits during the fade-in, and the end point is a
		// random x on the top edge (y = 0), with the bound kept at least 1 for nextInt.
		ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(startPF, endPF), 
				new PointF((viewWidth-textWidth)/2,viewHeight-textHeight),
				new PointF(random.nextInt(Math.max(1, (int)(viewWidth-textWidth))), 0));
		valueAnimator.addUpdateListener(new PointUpdateListener(target));
		valueAnimator.setTarget(target);
		valueAnimator.setDuration(3000);
		return valueAnimator;
	}

	private PointF getPointF() {
		PointF pointF = new PointF();
		// Random.nextInt requires a positive bound, so the bound is kept at least 1 when the text
		// is at least as wide as the view or at least as tall.
		pointF.x = random.nextInt(Math.max(1, (int)(viewWidth-textWidth)));
		pointF.y = random.nextInt(Math.max(1, viewHeight - textHeight));
		return pointF;
	}

	/*
	 * @function 透明度和缩放的入场动画
	 */
	private AnimatorSet buildAlphaScale(View target) {
		// Opacity and both scales rise together from 0.2 to 1 over 500 ms.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2F, 1F);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X,0.2F, 1F);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y,0.2F, 1F);	
		AnimatorSet set = new AnimatorSet();
		set.setDuration(500);
		set.setInterpolator(new LinearInterpolator());
		set.playTogether(alpha, scaleX, scaleY);
		set.setTarget(target);
		return set;
	}

	/*
	 * @function 移除执行完动画得动画view
	 * @param 视图 view
	 */
	private class RemoveViewOnEndListener extends AnimatorListenerAdapter {
		private View view;
		public RemoveViewOnEndListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Removing the label once the whole sequence ends keeps finished labels from piling up
			// as children.
			removeView(view);
		}
	}

	/*
	 * @function 按动画当前点更新视图的位置和透明度
	 */
	private class PointUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View view;
		public PointUpdateListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The animated value is the PointF that BezierEvaluator computes for the current
			// fraction.
			PointF pointF = (PointF) animation.getAnimatedValue();
			view.setX(pointF.x);
			view.setY(pointF.y);
			// The fade-in has already reached full opacity, so the label goes from opaque at the
			// start of the path to transparent at its end.
			view.setAlpha(1 - animation.getAnimatedFraction());//透明度慢慢变小
		}
	}

	public void clearAnimations() {
		// Walking backwards means each removal shifts only indexes that have already been visited.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).clearAnimation();
			removeView(getChildAt(i));
		}
	}

	/** 
	 * @function 三次贝塞尔曲线公式
	 & @return 当前坐标点
	 */
	public class BezierEvaluator implements TypeEvaluator {
		private PointF pointF1, pointF2;
		public BezierEvaluator(PointF pointF1, PointF pointF2) {
			this.pointF1 = pointF1;
			this.pointF2 = pointF2;
		}
		/**
		 * P0 and P3 are the animator's start and end values, and pointF1 and pointF2 are the
		 * control points. At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8; for example, x values
		 * of 100, 40, 200 and 10 give 12.5 + 15 + 75 + 1.25 = 103.75.
		 */
		public PointF interpolate(float t, PointF startValue, PointF endValue) {
			//曲线方程:
			//B(t) = P0*(1-t)^3 + P1*3t*(1-t)^2 + P2*3*t^2*(1-t) + P3*t^3  t∈[0,1]
			PointF point = new PointF();
			point.x = startValue.x * (1 - t) * (1 - t) * (1 - t) + 3* pointF1.x * t * (1 - t) * (1 - t)
					+ 3* pointF2.x * t * t * (1 - t) + endValue.x * t * t * t;
			point.y = (startValue.y * (1 - t) * (1 - t) * (1 - t) + 3* pointF1.y * t * (1 - t) * (1 - t)
					+ 3* pointF2.y * t * t * (1 - t) + endValue.y * t * t * t);
			return point;
		}

		/**
		 * The casts hold because the animator is built with ofObject and PointF start and end
		 * values.
		 */
		@Override
		public Object evaluate(float t, Object start, Object end) {
			PointF startValue = (PointF) start;
			PointF endValue = (PointF) end;
			return interpolate(t, startValue, endValue);
		}
	}
}
