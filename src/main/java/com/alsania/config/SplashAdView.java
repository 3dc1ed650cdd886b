/*
 * Shows a splash ad over a parent view and then hands off to JuvenileDialogs.showEnterDialog. The
 * constructor inflates the ad layout at once and reads the ad URL, link and countdown length from
 * the activity's intent. An ad appears only when its image was downloaded earlier to a file whose
 * path matches the one saved in preferences; otherwise the layout is hidden and the dialog opens
 * straight away. While the ad shows, the handler runs a skip countdown. Reaching zero or tapping
 * the skip label hides the ad and opens the dialog, and tapping the image opens its link.
 */
package com.alsania.config;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.mode.JuvenileDialogs;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SplashAdView implements View.OnClickListener {
    private Activity activity;
    private ImageView adImage;
    private RelativeLayout adLayout;
    //倒计时
    private TextView skipText;
    //jump count
    private int timeCount = 3;
    private ViewGroup parentView;
    /**
     * Each message 0 takes one second off timeCount, which is read from the intent's "time_count"
     * extra with a default of 3. The message reschedules itself one second later until the count
     * reaches zero; by then tickCountdown has already removed any pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                skipText.setText("跳过 " + tickCountdown());
                if (timeCount <= 0) {
                    return;
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public SplashAdView(Activity activity, ViewGroup parentView, UserInfo userInfo) {
        this.activity = activity;
        this.parentView = parentView;
        showSplashAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ad_pic:
                // The ad link was stored as the image's tag in showSplashAd; a null or empty link
                // makes the tap do nothing.
                String adHyperLink = (String) view.getTag();
                if (adHyperLink != null && !TextUtils.isEmpty(adHyperLink)) {
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Splash").withPage("Splash").withAction("Page").withType(EventType.Click).getEvent());
                    DeepLinkIntents.openSchemeForType(activity, adHyperLink, 1);
                }
                break;

            // The skip label hides the ad, stops the countdown and shows the dialog at once.
            case R.id.tv_ad_pic:
                handler.removeCallbacksAndMessages(null);
                adLayout.setVisibility(View.GONE);
                adImage.setBackground(null);
                JuvenileDialogs.showEnterDialog(activity);
                break;

            default:
                break;
        }
    }

    private void showSplashAd() {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Splash").withPage("Splash").withAction("Page").withType(EventType.View).getEvent());
        View adView = LayoutInflater.from(activity).inflate(R.layout.guide_hall_layout, null);
        parentView.addView(adView);
        adImage = adView.findViewById(R.id.iv_ad_pic);
        adLayout = adView.findViewById(R.id.rl_ad_pic);
        skipText = adView.findViewById(R.id.tv_ad_pic);
        skipText.setTextColor(ShowSelfApp.getAppContext().getResources().getColor(R.color.WhiteColor));
        skipText.setOnClickListener(this);
        RelativeLayout.LayoutParams skipTextParams = (RelativeLayout.LayoutParams) skipText.getLayoutParams();
        skipTextParams.topMargin = DensityUtils.dp2px(10.0f) + StatusBarUtils.getStatusBarHeight();
        skipText.setLayoutParams(skipTextParams);
        String adPicUrl = activity.getIntent().getStringExtra("ad_display_url");
        String adHyperLink = activity.getIntent().getStringExtra("ad_hyper_link");
        timeCount = activity.getIntent().getIntExtra("time_count", 3);
        adImage.setOnClickListener(this);
        adImage.setTag(adHyperLink);
        boolean useOldAdImage = false;
        // With no ad URL in the intent, no file is checked and the ad is skipped.
        if (!TextUtils.isEmpty(adPicUrl)) {
            // The cached file is looked up in the download folder under the name derived from the
            // URL plus ".png".
            String inputPath = FileDownloader.picDir + File.separator + FileNameUtils.getFileName(adPicUrl) + ".png";
            FileInputStream fileInputStream;
            File mFile = new File(inputPath);
            boolean ret = mFile.exists() && mFile.length() > 0L;
            // The file must exist, be non-empty and match the path saved in preferences; a file at
            // any other path is ignored.
            if (ret && inputPath.equals(PreferenceUtils.getAdPath(ShowSelfApp.getAppContext()))) {
                try {
                    fileInputStream = new FileInputStream(mFile);
                    Bitmap originBitmap = BitmapFactory.decodeStream(fileInputStream);
                    // A file that fails to decode leaves useOldAdImage false, so the ad is dropped
                    // and the dialog opens below.
                    if (originBitmap != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        skipText.setText("跳过 " + timeCount);
                        adImage.setImageBitmap(originBitmap);
                        // The first tick comes 1.5 seconds after the image appears, and later
                        // ticks come every second.
                        handler.sendEmptyMessageDelayed(0, 1500);
                        useOldAdImage = true;
                    }
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    useOldAdImage = true;
                }
            }
        }
        // Reached when useOldAdImage stayed false; the dialog opens at once instead of after a
        // countdown.
        if (!useOldAdImage) {
            adLayout.setVisibility(View.GONE);
            JuvenileDialogs.showEnterDialog(activity);
        }
    }

    /**
     * Decrements the count; at zero or below it hides the ad, clears the handler's messages and
     * opens the dialog. With the default of 3, ticks at 1.5 s, 2.5 s and 3.5 s show 2, 1 and 0,
     * and the dialog opens on the third tick.
     */
    private int tickCountdown() {
        timeCount--;
        if (timeCount <= 0) {
            adLayout.setVisibility(View.GONE);
            adImage.setBackground(null);
            handler.removeCallbacksAndMessages(null);
            JuvenileDialogs.showEnterDialog(activity);
        }
        return timeCount;
    }
}
