/*
 * Scrolls one styled danmu across the screen from right to left. attach stores the target
 * container, the screen width and the finish listener; show then fills in the text, title, avatar
 * and optional image backgrounds, measures itself, adds itself at the given bottom margin and
 * animates translationX. When the animation ends the view removes itself from the container and
 * reports to the listener, so attach must run before show. Background images are read from local
 * file paths, and the name background is decoded as a nine-patch.
 */
package com.alsania.show.danmu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.event.ActionArgs;
import com.alsania.layout.SplitLayout;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.Utils;
import com.alsania.utils.span.ImageSpanHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class FlyDanmuView extends RelativeLayout implements DanmuView {
    private TextView textView;
    private ImageView headBgView;
    private TextView holderText;
    private TextView nameView;
    private TextView endView;
    private ImageView headView;
    private RelativeLayout textLayout;
    private FrameLayout container;
    private int duration;
    private Context context;
    private int width;
    private int screenWidth;
    private DanmuEndListener listener;
    private int index;

    public FlyDanmuView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Returns null when no file exists at the path; otherwise the parsed bounds become the
     * drawable's padding, and any exception raised while loading or parsing is caught in show.
     */
    private Drawable loadNinePatch(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = Utils.loadBitmap(path);
        byte[] chunk = bitmap.getNinePatchChunk();
        SplitLayout split = SplitLayout.parse(chunk);
        return new NinePatchDrawable(context.getResources(), bitmap, chunk, split.bounds, null);

    }

    private void initView() {
        inflate(context, R.layout.item_fly_danmu_bg, this);
        nameView = (TextView) findViewById(R.id.tv_danmu_name);
        endView = (TextView) findViewById(R.id.tv_danmu_text_end);
        headBgView = (ImageView) findViewById(R.id.iv_danmu_head_bg);
        textLayout = (RelativeLayout) findViewById(R.id.rlv_danmu_text);
        holderText = (TextView) findViewById(R.id.tv_danmu_holder_text);
        textView = (TextView) findViewById(R.id.tv_danmu_text);
        headView = (ImageView) findViewById(R.id.iv_danmu_head);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Base time in milliseconds to cross one screen width; show scales it by the total travel
        // distance.
        duration = 8000;
    }

    @Override
    public void attach(FrameLayout container, DanmuEndListener listener) {
        this.container = container;
        // Cached because show uses it both for the start position and for the duration.
        this.screenWidth = ScreenSize.getScreenWidth();
        this.listener = listener;
    }

    @Override
    public void show(final DanmuData danmu, int marginBottom, int index) {
        this.index = index;
        textView.setText(danmu.text);
        ImageSpanHelper.setSpannableText(textView, danmu.text);
        if (holderText != null) {
            holderText.setText(danmu.text);
        }
        nameView.setText(danmu.title);
        // Type 2 danmu keep the layout's own head image; otherwise the avatar is loaded with the
        // default rank icon as placeholder.
        if (!TextUtils.isEmpty(danmu.avatarUrl) && danmu.type != 2) {
            ImageLoader imageLoader = ImageLoader.getInstance(context);
            imageLoader.displayImage(danmu.avatarUrl, headView, R.drawable.rank_item_head_icon_default, new BitmapImageListener(headView));
        }

        headView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when the user id is 0; otherwise an event requests the user
                // info dialog for that id.
                if (danmu.userId != 0) {
                    EventBus.getDefault().post(new ActionArgs("YJ_LIVE_SHOW_ITEM_SHOW_USER_INFO_DIALOG", danmu.userId));
                }
            }
        });
        // The custom skin applies only when all four paths are set and the name background decodes
        // as a nine-patch; otherwise the inflated layout keeps its default backgrounds. Note that
        // nameBgUrl goes to textLayout and textBgUrl goes to nameView.
        if (!TextUtils.isEmpty(danmu.bgUrl) && !TextUtils.isEmpty(danmu.nameBgUrl) && !TextUtils.isEmpty(danmu.textBgUrl) && !TextUtils.isEmpty(danmu.endBgUrl)) {
            Drawable drawable;
            try {
                drawable = loadNinePatch(danmu.nameBgUrl);
            } catch (Exception e) {
                drawable = null;
            }
            if (drawable != null) {
                textLayout.setBackgroundDrawable(drawable);
                headBgView.setImageBitmap(Utils.loadBitmap(danmu.bgUrl));
                nameView.setBackgroundDrawable(new BitmapDrawable(Utils.loadBitmap(danmu.textBgUrl)));
                endView.setBackgroundDrawable(new BitmapDrawable(Utils.loadBitmap(danmu.endBgUrl)));
            }

        }

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);


        // Both measure specs of 0 mean UNSPECIFIED, so the measured width is the content's natural
        // width, which sizes the container slot and the travel distance.
        measure(0, 0);
        width = getMeasuredWidth();
        FrameLayout.LayoutParams headViewLayoutParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        headViewLayoutParams.gravity = Gravity.BOTTOM;
        // BOTTOM gravity with this bottom margin chooses the vertical lane inside the container.
        headViewLayoutParams.setMargins(0, 0, 0, marginBottom);
        container.addView(this, headViewLayoutParams);
        // Starts just past the right screen edge and ends once the view's right edge reaches the
        // container's left edge, a travel of screenWidth + width pixels.
        Animator translationX = ObjectAnimator.ofFloat(this, "translationX", new float[]{this.screenWidth, -this.width});
        // Scales the duration by distance to keep a fixed speed of one screen width per 8000 ms;
        // for example, a 1080 px screen and a 540 px view give 8000 × 1620 / 1080 = 12000 ms.
        translationX.setDuration((long) (duration * ((float) (this.screenWidth + this.width) / this.screenWidth)));
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removal happens before the callback, so the listener always receives a detached
                // view.
                container.removeView(FlyDanmuView.this);
                if (listener != null) {
                    listener.onFinish(FlyDanmuView.this);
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
        // Returns the sequence number passed to the latest show call.
        return index;
    }
}
