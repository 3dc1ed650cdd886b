/*
 * Shows the banner above the gift bar in a room. It has two independent parts: a poster area
 * (rootLayout) filled by setGiftBannerData, and a recharge icon (iconImage) toggled by
 * setRechargeBannerData. Clicking the poster sends its link to BannerClickListener, which either
 * starts a game or opens a deep link or web page. Clicking the icon opens the product screen.
 * Poster views, poster clicks and icon clicks are all reported to Tracker. The context must be an
 * AudioShowActivity, because the constructor casts it.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.android.volley.ext.ImageLoader;
import com.peltera.ui.databinding.AbstractRoomGiftBannerBinding;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.ItemText;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.pay.ProductNavigator;

/**
 * 房间内礼物栏上面的横幅控件。
 */
public class GiftBannerView extends ConstraintLayout {

    private AudioShowActivity activity;
    private ImageLoader imageLoader;

    private AbstractRoomGiftBannerBinding binding;
    private BannerClickListener clickListener;

    public GiftBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast ties this view to AudioShowActivity, whose room id, bannerController and
        // navigation methods are used later.
        activity = (AudioShowActivity) context;
        imageLoader = ImageLoader.getInstance(context);

        clickListener = new BannerClickListener();

        // 加载并关联布局文件。
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.room_gift_banner_view, this, true);

        // 初始化页面控件。
        binding.rootLayout.setVisibility(View.GONE);
        // The recharge image is loaded up front while the icon stays hidden, so it is ready when
        // setRechargeBannerData shows it.
        imageLoader.displayImage(ResourceConfig.getConstant4("banner.first.recharge.bg"), binding.iconImage);
        binding.iconImage.setVisibility(View.GONE);
        binding.iconImage.setOnClickListener((view) -> {
            this.onChargeClick(context, view);
        });
    }

    /**
     * Reads the user id and room id at the time of each call. PosterType and PosterNum are fixed
     * at 1.
     */
    private void trackPosterEvent(int posterId, String url, EventType eventType) {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Banner").withPage("RoomGift").withAction("Poster").withType(eventType)
                .withParam("Giftid", posterId).withParam("url", url)
                .withParam("uid", PreferenceUtils.loadUser(activity).getUserId()).withParam("roomid", activity.getRoomId())
                .withParam("PosterType", 1).withParam("PosterNum", 1).getEvent());
    }

    private void onChargeClick(Context context, View view) {
        // 跳到金币充值界面
        ProductNavigator.openFreeProducts(context);
        // 用户点击首冲广告
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Banner").withPage("RoomGift")
                .withAction("Charge").withType(EventType.Click).withParam("roomid", activity.getRoomId())
                .withParam("uid", PreferenceUtils.loadUser(activity).getUserId()).withParam("PosterType", 1).getEvent());
    }

    /**
     * Hides only the poster area and leaves the recharge icon as it was.
     */
    public void hideBanner() {
        binding.rootLayout.setVisibility(View.GONE);
    }

    /**
     * isShown also checks every ancestor, so this returns false while any parent is hidden.
     */
    public boolean isBannerVisible() {
        return binding.iconImage.isShown() || binding.rootLayout.isShown();
    }

    @Override
    public boolean isShown() {
        // The view counts as shown only if it is attached and visible and at least one of its two
        // parts is visible.
        return super.isShown() && isBannerVisible();
    }

    public void setGiftBannerData(final ItemText itemText) {
        // The icon is hidden on every call, so a poster update replaces the recharge icon until
        // setRechargeBannerData runs again.
        binding.iconImage.setVisibility(View.GONE);
        // The activity's banner controller is told whether the poster data is missing, before the
        // poster's visibility changes.
        activity.bannerController.postShowDialog(itemText == null);

        if (itemText == null) {
            binding.rootLayout.setVisibility(View.GONE);
            return;
        }

        binding.rootLayout.setVisibility(View.VISIBLE);
        // The item's title and description fields supply image URLs for the background and avatar.
        // The two *Text fields fill the labels.
        imageLoader.displayImage(itemText.getTitle(), binding.backgroundImage);
        imageLoader.displayImage(itemText.getDescription(), binding.avatarImage);
        binding.lowerText.setText(itemText.getTitleText());
        binding.upperText.setText(itemText.getDescriptionText());

        // The item is stored as the tag so that BannerClickListener can read its index and link
        // when the poster is clicked.
        binding.rootLayout.setTag(itemText);
        // A poster with an empty hint gets no click listener, so clicking it does nothing.
        binding.rootLayout.setOnClickListener(TextUtils.isEmpty(itemText.getHint()) ? null : clickListener);

        trackPosterEvent(itemText.getIndex(), itemText.getHint(), EventType.View);
    }

    public void setRechargeBannerData(boolean isFirstRecharge) {
        // 是否是首充用户
        if (!isFirstRecharge && !TextUtils.isEmpty(ResourceConfig.getConstant4("banner.first.recharge.bg"))) {
            binding.iconImage.setVisibility(View.VISIBLE);
        } else {
            binding.iconImage.setVisibility(View.GONE);
        }
    }

    private class BannerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The click is tracked before the link is checked, so a click is recorded even
                // when the URL is empty.
                ItemText itemText = (ItemText) view.getTag();
                String url = itemText.getHint();
                trackPosterEvent(itemText.getIndex(), url, EventType.Click);
                if (TextUtils.isEmpty(url))
                    return;

                if (url.contains("showself://startGame")) {
                    // 开游戏
                    String split = url.substring(11);
                    String[] splits = split.split("/");
                    if (splits.length > 1) {
                        try {
                            // Open banner dialogs are dismissed before the game starts.
                            activity.bannerController.dismissDialogs();
                            activity.startGame(Integer.parseInt(splits[1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Intent intent = DeepLinkIntents.parseSchemeIntent(url, activity);
                    if (intent != null) {
                        // A deep link that carries a halfwebview extra opens that page inside the
                        // activity. Any other parsed intent is started as it is.
                        String webUrl = intent.getStringExtra("halfwebview");
                        if (!TextUtils.isEmpty(webUrl)) {
                            // 打开H5界面。
                            activity.openWebPage(webUrl);
                        } else {
                            DeepLinkIntents.startIntent(activity, intent);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing or wrong tag, is printed, and the click ends
                // without effect.
                e.printStackTrace();
            }
        }
    }
}
