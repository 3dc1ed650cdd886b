/*
 * Shows one global broadcast banner inside a host RelativeLayout: it slides in, scrolls its text
 * with a MarqueeTextView, slides out, then clears itself and reports to a listener. Callers must
 * call setDurations and bind before show, because show adds this view to the bound container and
 * passes both durations on. Animation callbacks drive the sequence. show starts the enter slide,
 * and its end starts the marquee scroll. The marquee's finish callback starts the exit slide, and
 * the exit's end removes the views, calls reset and notifies onHidden.
 */
package com.alsania.show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class GlobalMessageView extends RelativeLayout {

    /**
     * Frame animations are kept so reset can stop them. They stay null when the background or icon
     * has at most one frame, or when no background frames were given.
     */
    private AnimationDrawable bgAnimation;
    private AnimationDrawable imageAnimation;

    private MarqueeTextView marquee;

    private RelativeLayout contentLayout;
    private TextView imageText;
    private FrameLayout marqueeContainer;

    /**
     * Set when show gets no background frames. It makes the marquee compact, with no 25dp left
     * margin and a wider scroll area.
     */
    private boolean noBackground;

    private Context context;
    private RelativeLayout container;
    private OnGlobalMessageHiddenListener listener;

    /**
     * Length in ms of each slide in and slide out. scrollDuration is passed to the marquee as the
     * time to scroll one available width. Both stay 0 until setDurations runs.
     */
    private int animDuration;
    private int scrollDuration;

    public interface OnGlobalMessageHiddenListener {
        void onHidden(GlobalMessageView view);
    }

    public GlobalMessageView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflates the banner layout into this view, so the three children found below exist as
        // soon as the constructor returns.
        inflate(context, R.layout.room_global_msg_layout, this);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_global_msg);
        imageText = (TextView) findViewById(R.id.tv_global_msg_image);
        marqueeContainer = (FrameLayout) findViewById(R.id.fl_container);
    }

    private Animation getEnterTranslateAnimation() {
        Animation enterTranslate = AnimationUtils.loadAnimation(context, R.anim.right_in);
        // Replaces the duration from the animation resource, so the value from setDurations
        // applies.
        enterTranslate.setDuration(animDuration);
        return enterTranslate;
    }

    private Animation getExitTranslateAnimation() {
        Animation exitTranslate = AnimationUtils.loadAnimation(context, R.anim.left_exit);
        exitTranslate.setDuration(animDuration);
        return exitTranslate;
    }

    /**
     * 入场动画
     */
    protected void playEnterAnimation() {

        Animation enterTranslate = getEnterTranslateAnimation();
        enterTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Scrolling starts only once the view has fully slid in. show creates marquee
                // before starting this animation, so it is non-null here.
                marquee.startScroll();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(enterTranslate);
    }

    /**
     * 设置动画时长
     *
     * @param enter  入场/出场动画
     * @param scroll 滚动一次动画
     */
    public void setDurations(int enter, int scroll) {
        this.animDuration = enter;
        this.scrollDuration = scroll;
    }

    /**
     * 设置动画的容器与隐藏监听
     */
    public void bind(RelativeLayout container, OnGlobalMessageHiddenListener listener) {
        this.container = container;
        this.listener = listener;
    }

    /**
     * 开始播放跑马灯动画
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void show(ArrayList<Bitmap> bgFrames, ArrayList<Bitmap> imageFrames, Spanned text, final String url) {
        // Adds itself first, so container must already be set by bind. A view that already has a
        // parent cannot be added again, so each show must be followed by the exit that removes it.
        container.addView(this);

        // With no background frames, the marquee area gets a plain drawable, a 10dp left margin
        // and 5dp side padding, and the icon frames are not read at all.
        if (bgFrames == null) {
            noBackground = true;
            marqueeContainer.setBackgroundResource(R.drawable.room_global_msg_bg);
            RelativeLayout.LayoutParams params = (LayoutParams) marqueeContainer.getLayoutParams();
            params.leftMargin = DensityUtils.dipToPx(10.0F);
            marqueeContainer.setPadding(DensityUtils.dipToPx(5.0F), 0, DensityUtils.dipToPx(5.0F), 0);
        } else {
            // When bgFrames is not null it must hold at least one bitmap. Two or more frames loop
            // as a frame animation at 100 ms each, so 8 frames give a 0.8 s cycle. A single frame
            // is set as a still image.
            if (bgFrames.size() > 1) {
                bgAnimation = new AnimationDrawable();
                for (int i = 0; i < bgFrames.size(); i++) {
                    Bitmap bmp = bgFrames.get(i);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
                    bgAnimation.addFrame(bmpDrawable, 100);
                }
                contentLayout.setBackground(bgAnimation);
                bgAnimation.start();// 启动动画
            } else {
                contentLayout.setBackground(new BitmapDrawable(bgFrames.get(0)));
            }
            // The icon follows the same rule and must also hold at least one bitmap whenever
            // bgFrames is given.
            if (imageFrames.size() > 1) {
                imageAnimation = new AnimationDrawable();
                for (int i = 0; i < imageFrames.size(); i++) {
                    Bitmap bmp = imageFrames.get(i);

                    BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
                    imageAnimation.addFrame(bmpDrawable, 100);

                }
                imageText.setBackground(imageAnimation);
                imageAnimation.start();// 启动动画
            } else {
                imageText.setBackground(new BitmapDrawable(imageFrames.get(0)));
            }
        }

        // The marquee is built anew on each show. attach must come before showText, which adds the
        // text to marqueeContainer and uses the width that attach computes.
        marquee = new MarqueeTextView(context, noBackground);
        marquee.attach(marqueeContainer, new MarqueeTextView.OnMarqueeFinishListener() {
            @Override
            public void onScrollFinished(MarqueeTextView view) {
                playExitAnimation();
            }
        });
        marquee.setDuration(scrollDuration);
        marquee.showText(text);
        marquee.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        String dest_room = null;
                        if (url != null) {
                            dest_room = url.split("/")[3];
                            String room = String.valueOf(((AudioShowActivity) context).getRoomId());
                            if (room.equals(dest_room)) {
                                String text = context.getString(R.string.already_in_the_current_room);
                                Utils.showCustomDialog(context, null, text, "", context.getString(R.string.positive), context.getResources().getColor(R.color.custom_dialog_positive), null);
                            } else {
                                DeepLinkIntents.openScheme(context, url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        playEnterAnimation();
    }

    /**
     * 离开动画，播放完后移除并通知监听
     */
    protected void playExitAnimation() {
        Animation exitTranslate = getExitTranslateAnimation();
        exitTranslate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears every child of the container, not only this view. reset then tears down
                // this view's own content, and only after that is the listener told the view is
                // hidden.
                clearAnimation();
                container.removeAllViews();
                reset();
                if (listener != null) {
                    listener.onHidden(GlobalMessageView.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(exitTranslate);
    }

    /**
     * Needs show to have run, since marquee is dereferenced at once. release drops the marquee's
     * pending delayed finish call, the frame animations stop, and removeAllViews drops every child
     * including the inflated banner layout.
     */
    public void reset() {
        marquee.release();
        marquee.clearAnimation();
        marqueeContainer.clearAnimation();
        if (bgAnimation != null) {
            bgAnimation.stop();
        }
        if (imageAnimation != null) {
            imageAnimation.stop();
        }
        contentLayout.clearAnimation();
        clearAnimation();
        removeAllViews();
    }
}
