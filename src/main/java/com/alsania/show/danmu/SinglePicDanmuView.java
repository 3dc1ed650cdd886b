/*
 * Scrolls a danmu whose text sits on a single picture background across the screen from right to
 * left. attach stores the container, the screen width and the finish listener. show then sets the
 * text, decodes picUrl as a nine-patch background or falls back to a built-in one, measures
 * itself, adds itself at the bottom margin and animates translationX. At the end of the animation
 * it removes itself and notifies the listener, so attach must come before show.
 */
package com.alsania.show.danmu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.layout.SplitLayout;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.Utils;
import com.alsania.utils.span.ImageSpanHelper;

public class SinglePicDanmuView extends RelativeLayout implements DanmuView {
    private TextView textView;
    private RelativeLayout bgLayout;
    private FrameLayout container;
    private int duration;
    private Context context;
    private int width;
    private int screenWidth;
    private DanmuEndListener listener;
    private int index;

    public SinglePicDanmuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Decodes the file with scaling from density 320 to the screen's density, then wraps it as a
     * nine-patch. It returns null on a failed decode or on any exception, so show can fall back.
     */
    private Drawable loadNinePatch(String path) {
        try
        {
            // The cast truncates density before the multiplication: a density of 2.75 becomes 2,
            // which gives 320.
            int viewDensity = (int)getContext().getResources().getDisplayMetrics().density * 160;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 320;
            options.inTargetDensity = viewDensity;
            options.inScreenDensity = viewDensity;
            Bitmap bitmap = Utils.decodeBitmap(path, options);
            if (bitmap == null) {
                return null;
            }

            byte[] chunk = bitmap.getNinePatchChunk();
            // The parsed bounds supply the drawable's padding, which insets the text inside the
            // picture.
            SplitLayout split = SplitLayout.parse(chunk);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, split.bounds, null);
        }
        catch (Exception ex)
        {
            return null;
        }

    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.danmu_layout_singlepic, this);
        bgLayout = (RelativeLayout) findViewById(R.id.rlv_danmu_singlepic_bg);
        textView = (TextView) findViewById(R.id.tv_singlepic_tex);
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
        Drawable drawable = loadNinePatch(danmu.picUrl);
        // A null drawable, from a missing path, an undecodable image or a parse error, selects the
        // built-in fly_bg_living background.
        if (drawable == null) {
            textView.setBackgroundResource(R.drawable.fly_bg_living);
        } else {
            textView.setBackground(drawable);
        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);


        // Unconstrained measuring yields the content width, which is used for both the slot width
        // and the travel distance.
        measure(0, 0);
        width = getMeasuredWidth();
        FrameLayout.LayoutParams headViewLayoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        headViewLayoutParams.gravity = Gravity.BOTTOM;
        headViewLayoutParams.setMargins(0, 0, 0, marginBottom);
        container.addView(this, headViewLayoutParams);
        Animator translationX = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.screenWidth, -this.width});
        // The duration grows with the travel distance screenWidth + width, so speed stays fixed: a
        // 1080 px screen and a 270 px view give 8000 × 1350 / 1080 = 10000 ms.
        translationX.setDuration((long) (duration * ((float) (this.screenWidth + this.width) / this.screenWidth)));
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view detaches itself before notifying, so the listener always receives a
                // view that is no longer in the container.
                container.removeView(SinglePicDanmuView.this);
                if (listener != null) {
                    listener.onFinish(SinglePicDanmuView.this);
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
        // Returns the sequence number given to the latest show call.
        return index;
    }
}
