/*
 * A single-line text view that a banner places in a FrameLayout and slides sideways, then reports
 * the end to a listener. The slide covers the distance by which the text overflows, or falls short
 * of, the available width. attach must run before showText, which measures the text and adds this
 * view to the parent. startScroll uses both of their results, together with the time given to
 * setDuration.
 */
package com.alsania.show.view;

import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenSize;

/**
 * 跑马灯文字{@code TextView}，在指定时间内移动文字
 * 
 */
public class MarqueeTextView extends AppCompatTextView {
	private int textWidth;
	private FrameLayout parent;
	private OnMarqueeFinishListener listener;
	private Spanned text;
	/**
	 * When true, the text gets no 25dp left margin and only 36dp, instead of 76dp, is taken off
	 * the screen width.
	 */
	private boolean compact;

	// 可用的宽度
	private int availableWidth;

	/**
	 * 滚动可用宽度所需的时间
	 */
	private int duration;

	/**
	 * Posts the delayed finish call. After release clears and nulls it, a scroll that ends with a
	 * positive delay no longer calls the listener.
	 */
	private Handler handler = new Handler();

	public interface OnMarqueeFinishListener {
		void onScrollFinished(MarqueeTextView view);
	}

	public MarqueeTextView(Context context, boolean compact) {
		super(context);
		this.compact = compact;
		initTextStyle();
	}

	private void animateScroll(final long duration, final long delay,
			float width) {
		TranslateAnimation animation = new TranslateAnimation(0, width, 0, 0);
		// The duration is made positive, and fillAfter keeps the text at its end offset while the
		// wait runs.
		animation.setDuration(Math.abs(duration));
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A positive delay pads the move out to about 5 s in total before the listener
				// runs. A zero or negative delay calls it at once.
				if (delay > 0) {
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (listener != null) {
									listener.onScrollFinished(MarqueeTextView.this);
								}
							}
						}, delay);
					}
				} else {
					if (listener != null) {
						listener.onScrollFinished(MarqueeTextView.this);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		this.startAnimation(animation);
	}

	private void initTextStyle() {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(getContext(), 15.0F));
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setMaxLines(1);
	}

	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 开始播放跑马灯动画
	 * 
	 * @param text
	 *            跑马灯内容
	 */
	public void showText(Spanned text) {
		this.text = text;
		setText(this.text);
		//测量出文字的宽度
		measure(0,0);
		textWidth = getMeasuredWidth();
		int textHeight = getMeasuredHeight();
		int marginLeft = 0;
		if (!compact) {
			marginLeft = DensityUtils.dipToPx(25.0F);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				textWidth, textHeight);
		// Text narrower than the available width is placed at the end side; wider text is placed
		// at the left.
		params.gravity = availableWidth > textWidth ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL;
		params.leftMargin = marginLeft;
		parent.addView(this, params);
	}

	/**
	 * 设置容器并监听跑马灯的停止事件
	 */
	public void attach(FrameLayout parent,
			OnMarqueeFinishListener listener) {
		this.parent = parent;
		int widthPx = ScreenSize.getScreenWidth();
		int reducePx;
		if (compact) {
			reducePx = DensityUtils.dp2px(ShowSelfApp.getInstance(), 36.0F);
		} else {
			reducePx = DensityUtils.dp2px(ShowSelfApp.getInstance(), 76.0F);
		}
		availableWidth = widthPx - reducePx;
		this.listener = listener;
	}

	public void startScroll() {
		int remain = textWidth - availableWidth;
		// Example: duration 4000 ms, availableWidth 1000 px and textWidth 1500 px give remain 500,
		// a 2000 ms move of -500 px and a 3000 ms wait. Text 800 px wide gives remain -200, which
		// is still a 200 px move to the left, lasting 800 ms.
		long transDuration = (long) (duration * 1.0 * Math.abs(remain) / availableWidth);
		long delay = (5 * 1000 - transDuration);
		animateScroll(transDuration, delay, -Math.abs(remain));
	}

	/**
	 * 设置跑马灯滚动速度
	 * 
	 * @param duration
	 *            滚动可用宽度所需的时间
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
