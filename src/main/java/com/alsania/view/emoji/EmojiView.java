/*
 * Builds a paged emoji picker. On construction it inflates its layout and sizes a ViewPager from
 * the number of cached emoji URLs, at 24 per page. When there is more than one page it adds one
 * dot per page. The pager adapter reports taps through EmojiSelectListener, and they go on to
 * whatever OnEmojiClickListener is set at that moment. Page changes move the checked dot.
 */
package com.alsania.view.emoji;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.adapter.EmojiPagerAdapter;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.emoji.EmojiCache;

public class EmojiView extends RelativeLayout {
    private ViewPager viewPager;
    private EmojiSelectListener emojiListener;
    /**
     * Assigned at the start of setupPager; addPageIndicators reads it, so it must be set before
     * the dots are built.
     */
    private Context context;
    /**
     * Number of 24-emoji pages, and the modulus onPageSelected uses to map a page to its dot.
     */
    private int pageCount;
    private OnEmojiClickListener emojiClickListener;
    private LinearLayout radioGroup;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come first, because setupPager looks up the pager and the dot container
        // inside the inflated layout.
        inflateLayout();
        setupPager();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.emoji_layout, this);
    }

    /**
     * Show the dots according to number of pages
     */
    private void addPageIndicators(int pageCount) {
        if (pageCount > 1) {
            RadioGroup.LayoutParams params = null;
            for (int i = 0; i < pageCount; i++) {
                RadioButton button = new RadioButton(context);
                button.setButtonDrawable(new BitmapDrawable());
                button.setBackgroundResource(R.drawable.emoji_radio_button_bg);
                // One LayoutParams instance, 7dp square with a 7dp left margin, is created on the
                // first pass and shared by every dot.
                if (params == null) {
                    params = new RadioGroup.LayoutParams(DensityUtils.dpToPx(context, 7.0F), DensityUtils.dpToPx(context, 7.0F));
                    params.leftMargin = DensityUtils.dpToPx(context, 7.0F);
                }
                button.setLayoutParams(params);
                radioGroup.addView(button);
            }
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }

    }

    private void setupPager() {
        context = getContext();
        // The adapter calls this bridge on a tap. It reads emojiClickListener at call time, so a
        // listener set after construction still gets taps, and a tap with no listener set is
        // dropped.
        emojiListener = new EmojiSelectListener() {
            @Override
            public void onEmojiSelected(String text) {
                if (emojiClickListener != null)
                    emojiClickListener.onEmojiClick(text);
            }
        };
        viewPager = (ViewPager) findViewById(R.id.emoji_view_pager);
        radioGroup = (LinearLayout) findViewById(R.id.emoji_radio_group);
        int emojiCount = EmojiCache.staticUrls.size();
        if (!(EmojiCache.staticUrls == null || emojiCount <= 0)) {
            // Worked example: 30 emojis become 54, and (54 - 1) / 24 gives 2 pages; exactly 24
            // gives 47 / 24 = 1 page.
            emojiCount += 24;// round up to whole pages of 24
            pageCount = (emojiCount - 1) / 24;
            addPageIndicators(pageCount);
            // The adapter gets the page count and the bridge, not emojiClickListener itself, so
            // the outer listener can be replaced at any time.
            viewPager.setAdapter(new EmojiPagerAdapter(context, pageCount, emojiListener));
            viewPager.setOnPageChangeListener(new EmojiPageListener());
        }
    }

    public void setOnEmojiClickListener(OnEmojiClickListener onEmojiClickListener) {
        this.emojiClickListener = onEmojiClickListener;
    }

    public interface EmojiSelectListener {
        void onEmojiSelected(String path);
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(String text);
    }

    /**
     * Keeps the checked dot in step with the pager: position % pageCount picks the dot, so
     * selecting page 1 of 2 checks the second dot.
     */
    class EmojiPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) radioGroup.getChildAt(position % pageCount)).setChecked(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
