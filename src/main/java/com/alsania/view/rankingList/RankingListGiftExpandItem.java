/*
 * Shows one ranking entry, with image, nickname, a value with a count suffix and a level badge,
 * using starrank_second_layout restyled with white text and no root background. Clicking the image
 * opens either a user card or a room, chosen by the category, and records a tracking event with
 * category, sub-category and id. category and subCategory are read when the click happens, so
 * setting them after setData still affects later clicks.
 */
package com.alsania.view.rankingList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RankListUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapImageListener;

/**
 * 排行榜列表项样式
 *
 */
public class RankingListGiftExpandItem extends RelativeLayout {

    private ImageLoader imageLoader;

    private RelativeLayout root;
    private ImageView rankImage;
    private TextView rankingText;
    private TextView nameText;
    private ImageView levelImage;
    private TextView valueText;
    private ImageView divider;

    private int category;
    private int subCategory;

    public RankingListGiftExpandItem(Context context) {
        this(context, null);
    }

    public RankingListGiftExpandItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListGiftExpandItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, because initViews looks up every child by id and would get
        // null from an empty view.
        inflateLayout();
        initViews();
    }

    private void initViews() {
        imageLoader = ImageLoader.getInstance(getContext());
        root = (RelativeLayout) findViewById(R.id.rl_root);
        rankImage = (ImageView) findViewById(R.id.iv_anchor_rank_img);
        rankingText = (TextView) findViewById(R.id.iv_anchor_rank_ranking);
        nameText = (TextView) findViewById(R.id.iv_anchor_rank_name);
        levelImage = (ImageView) findViewById(R.id.iv_anchor_rank_lev);
        valueText = (TextView) findViewById(R.id.iv_anchor_rank_value);
        divider = (ImageView) findViewById(R.id.imageView1);
        findViewById(R.id.iv_right_arrow).setVisibility(VISIBLE);

        root.setBackground(null);
        nameText.setTextColor(0xffffffff);
        valueText.setTextColor(0xffffffff);
        divider.setBackgroundColor(getResources().getColor(R.color.ranking_list_divider));
    }

    /**
     * Protected so a subclass can inflate another layout; it runs from the constructor before
     * initViews, so that layout must hold the same ids.
     */
    protected void inflateLayout(){
        LayoutInflater.from(getContext()).inflate(R.layout.starrank_second_layout, this);
    }

    /** 根据位置设置排名背景，并控制分割线显示 */
    public void updateRankStyle(int index) {
        // Index 0 gets the second-place background and shows its divider; any other index gets the
        // third-place background and hides the divider.
        if (index == 0) {
            rankingText.setBackgroundResource(R.drawable.star_sub_rank_second);
            divider.setVisibility(VISIBLE);
        } else {
            rankingText.setBackgroundResource(R.drawable.star_sub_rank_third);
            divider.setVisibility(GONE);
        }
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setData(final RankListUser info) {
        imageLoader.displayImage(info.getGiftImage(), rankImage);
        // For a rank value of 12 the text reads 12个.
        valueText.setText(info.getRankValue() + "个");
        nameText.setText(info.getNickname());
        imageLoader.displayImage(info.getAvatar(), rankImage, new BitmapImageListener(rankImage));
        imageLoader.displayImage(info.getCreditUrl(), levelImage);
        rankImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) return;
                // The value 35 alone routes to the room; every other category goes to the user
                // card.
                if (category != 35) {
                    // getContext must be an Activity here or the cast throws; when tryLaunch
                    // returns true the click goes no further.
                    if(LoginListDialogActivity.tryLaunch((Activity) getContext()))
                        return;

                    // 跳入个人详情
                    Tracker.getInstance().track(TrackEventBuilder
                            .create()
                            .withCategory("Ranking")
                            .withPage("RankingList")
                            .withAction("User")
                            .withType(EventType.Click)
                            .withParam("rankTypeId", category)
                            .withParam("subtype", subCategory)
                            .withParam("uid", info.getUid())
                            .getEvent()
                    );
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CardActivity.class);
                    Bundle bundle = new Bundle();
                    // CardActivity receives the user id under the key "id".
                    bundle.putInt("id", info.getUid());
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else {
                    // 跳入房间
                    Tracker.getInstance().track(TrackEventBuilder
                            .create()
                            .withCategory("Ranking")
                            .withPage("RankingList")
                            .withAction("Room")
                            .withType(EventType.Click)
                            .withParam("rankTypeId", category)
                            .withParam("subtype", subCategory)
                            .withParam("roomId", info.getRoomId())
                            .getEvent()
                    );
                    // Room entry uses the room id and extras from the same RankListUser passed to
                    // setData.
                    AudioShowActivity.start(getContext(), info.getRoomId(), info.getExtras());
                }
            }
        });
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }
}
