/*
 * Scrolls a danmu with a head image, either still or frame-animated, and yellow text across the
 * screen from right to left. attach stores the container, the screen width and the finish
 * listener. show builds the head image from danmu.frames, measures itself, adds itself at the
 * bottom margin and animates translationX. When the scroll ends it stops any frame animation,
 * removes itself and notifies the listener, so attach must run before show.
 */
package com.alsania.show.danmu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.span.ImageSpanHelper;

public class TextDanmuView extends RelativeLayout implements DanmuView {
    private FrameLayout container;
    private TextView textView;
    private ImageView headView;
    private int duration;
    private Context context;
    private int width;
    private int screenWidth;
    private DanmuEndListener listener;
    private int index;
    /**
     * Created only for heads with more than one frame, and kept so the end callback can stop it.
     */
    private AnimationDrawable frameAnimation;

    public TextDanmuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.danmu_layout_anim, this);
        textView = (TextView) findViewById(R.id.tv_danmu_text);
        headView = (ImageView) findViewById(R.id.iv_danmu_head);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        duration = 8000;
    }

    @Override
    public void attach(FrameLayout container, DanmuEndListener listener) {
        this.container = container;
        this.screenWidth = ScreenSize.getScreenWidth();
        this.listener = listener;
    }
    @Override
    public void show(final DanmuData danmu, int marginBottom, int index) {
        this.index = index;
        textView.setText(danmu.text);
        ImageSpanHelper.setSpannableText(textView, danmu.text);
        // frames must be non-null. A single frame is shown still; any other count plays in a loop
        // at 100 ms per frame, so 5 frames cycle every 500 ms.
        if (danmu.frames.size() == 1) {
            headView.setImageDrawable(danmu.frames.get(0));
        } else {
            frameAnimation = new AnimationDrawable();
            for (int i = 0; i < danmu.frames.size(); i++) {
                frameAnimation.addFrame(danmu.frames.get(i), 100);
            }
            headView.setImageDrawable(frameAnimation);
            frameAnimation.start();
        }
        textView.setTextColor(Color.parseColor("#ffe400"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);


        // Both specs of 0 mean UNSPECIFIED, giving the natural content width for the slot and the
        // travel distance.
        measure(0, 0);
        width = getMeasuredWidth();
        FrameLayout.LayoutParams headViewLayoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        headViewLayoutParams.gravity = Gravity.BOTTOM;
        headViewLayoutParams.setMargins(0, 0, 0, marginBottom);
        container.addView(this, headViewLayoutParams);
        Animator translationX = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.screenWidth, -this.width});
        // The travel distance is screenWidth + width at a fixed speed; for example, a 720 px
        // screen and a 360 px view give 8000 × 1080 / 720 = 12000 ms.
        translationX.setDuration((long) (duration * ((float) (this.screenWidth + this.width) / this.screenWidth)));
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Stops the frame loop started in show; the field is null unless a multi-frame
                // head was shown.
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                // Removal happens before the callback, so the listener receives a detached view.
                container.removeView(TextDanmuView.this);
                if (listener != null) {
                    listener.onFinish(TextDanmuView.this);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translationX.start();
    }

    @Override
    public int getIndex() {
        return index;
    }
}
