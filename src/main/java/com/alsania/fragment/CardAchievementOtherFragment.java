/*
 * Profile card for the user uid, showing level progress bars, contribution and guard members, true
 * love group, VIP, clothing, medal, vehicle and army cards. initViews builds all the views first
 * and then asks ProfileExtrasLoader for five kinds of data. The loader answers through
 * onExtraChanged with a type and a payload, which is routed to the matching view. The guard H5
 * setting decides whether guard and vehicle data are taken from the ACHIEVE map or from their own
 * GUARD and VEHICLE callbacks.
 */
package com.alsania.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.UserArmyInfo;
import com.alsania.show.bean.BadgeInfo;
import com.alsania.show.bean.LevelInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.RoomUserGroup;
import com.alsania.show.profile.ExtrasCallback;
import com.alsania.show.profile.ProfileExtrasLoader;
import com.alsania.ui.BaseActivity;
import com.alsania.view.ArmyCardView;
import com.alsania.view.CardFragmentMemberItem;
import com.alsania.view.CardItemView;
import com.alsania.view.CardProgressView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardAchievementOtherFragment extends BaseFragment implements ExtrasCallback {
    private Context context;
    private BaseActivity activity;
    private ProfileExtrasLoader presenter;
    private LinearLayout progressContainer, memberContainer, otherContainer;
    private CardFragmentMemberItem fansItem, guardItem;
    private CardItemView trueLoveItem, vipItem, clothItem, vehicleItem;
    /**
     * Holds the VIP item and then the medal item, in the order the "img" list is matched against
     * by index.
     */
    private ArrayList<CardItemView> vipAndMedalItems = new ArrayList<>();
    private ArmyCardView armyItem;
    /**
     * Read from the arguments in onCreate and passed to every item view and to the loader.
     */
    private int uid;
    private boolean isAnchor;

    public static CardAchievementOtherFragment newInstance(int uid, boolean isAnchor) {
        CardAchievementOtherFragment cardAchievementOtherFragment = new CardAchievementOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putBoolean("isAnchor", isAnchor);
        cardAchievementOtherFragment.setArguments(bundle);
        return cardAchievementOtherFragment;
    }

    @Override
    public void refreshData() {

    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.card_fragment_achievement_other, null);
    }

    @Override
    protected void initViews() {
        progressContainer = (LinearLayout) findView(R.id.ll_progress_container);

        // One progress view per LevelInfo.types entry, in that order, so child index i of
        // progressContainer belongs to type i.
        for (PersonalItems.ItemType type : LevelInfo.types) {
            CardProgressView progressView = new CardProgressView(activity, type);
            progressContainer.addView(progressView);
        }

        memberContainer = (LinearLayout) findView(R.id.ll_member_container);
        otherContainer = (LinearLayout) findView(R.id.ll_other_container);
        // 贡献值
        fansItem = (CardFragmentMemberItem) findView(R.id.item_fans);
        fansItem.setUid(uid);
        // 守护团
        guardItem = new CardFragmentMemberItem(activity, PersonalItems.ItemType.GUARD, uid);
        memberContainer.addView(guardItem);
        // 真爱团
        trueLoveItem = new CardItemView(activity, PersonalItems.ItemType.TRUE_LOVE_GROUP, uid);
        otherContainer.addView(trueLoveItem);
        // VIP
        vipItem = new CardItemView(activity, PersonalItems.ItemType.VIP, uid);
        otherContainer.addView(vipItem);
        vipAndMedalItems.add(vipItem);
        // 服饰
        clothItem = new CardItemView(activity, PersonalItems.ItemType.CLOTH, uid);
        otherContainer.addView(clothItem);
        // 勋章
        CardItemView medalItem = new CardItemView(activity, PersonalItems.ItemType.MEDAL, uid);
        otherContainer.addView(medalItem);
        vipAndMedalItems.add(medalItem);
        // 坐骑
        vehicleItem = new CardItemView(activity, PersonalItems.ItemType.VEHICLE, uid);
        otherContainer.addView(vehicleItem);
        // 军团
        armyItem = new ArmyCardView(activity, false);
        otherContainer.addView(armyItem);

        // The requests are made only after every target view exists, because onExtraChanged writes
        // straight into those views.
        presenter.loadAchievements();
        presenter.loadContribution();
        presenter.loadArmy();
        presenter.loadTrueLoveGroup();
        presenter.loadGuardInfo();
        if (!isAnchor) {
            // The third progress row is shown only when the profile belongs to an anchor.
            progressContainer.getChildAt(2).setVisibility(View.GONE);
        } else {
            progressContainer.getChildAt(2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onExtraChanged(ExtrasCallback.ExtraType t, Object data) {
        switch (t) {
            case ACHIEVE:
                // The ACHIEVE payload is a map with "progress", "img", "guard" and "vehicle"
                // entries.
                HashMap<?, ?> map = (HashMap<?, ?>) data;
                ArrayList<LevelInfo> progressList = (ArrayList<LevelInfo>) map.get("progress");
                if (progressList != null) {
                    // Limited by both lengths. For example, 4 entries with 3 types update rows 0
                    // to 2 only, and a null entry hides its row.
                    for (int i = 0; i < progressList.size() && i < LevelInfo.types.length; i++) {
                        LevelInfo progress = progressList.get(i);
                        if (progress == null) {
                            progressContainer.getChildAt(i).setVisibility(View.GONE);
                        } else {
                            ((CardProgressView) progressContainer.getChildAt(i)).setData(progress);
                        }
                    }
                }
                ArrayList<BadgeInfo> imgList = (ArrayList<BadgeInfo>) map.get("img");
                if (imgList != null) {
                    // Entries are paired by index with vipAndMedalItems. A VIP entry is skipped
                    // when VIP H5 is enabled, and any other entry is always applied.
                    for (int i = 0; i < imgList.size() && i < vipAndMedalItems.size(); i++) {
                        if (!imgList.get(i).getType().equals(PersonalItems.ItemType.VIP) || !ResourceConfig.isVipH5Enabled()) {
                            vipAndMedalItems.get(i).setData(imgList.get(i));
                        }

                    }
                }
                // Guard and vehicle data are taken from this map only when guard H5 is off.
                // Otherwise the GUARD and VEHICLE cases below apply them.
                if (!ResourceConfig.isGuardH5Enabled()) {
                    guardItem.setData((RoomUserGroup) map.get("guard"));
                    vehicleItem.setData((BadgeInfo) map.get("vehicle"));
                }
                break;

            case CONTRIBUTION:
                fansItem.setData((RoomUserGroup) data);
                break;
            case ARMY:
                armyItem.setData((UserArmyInfo) data);
                break;
            case GUARD:
                // Applied only when guard H5 is on, so exactly one of the two sources fills
                // guardItem.
                if (ResourceConfig.isGuardH5Enabled()) {
                    guardItem.setData((RoomUserGroup) data);
                }

                break;
            case TRUE_LOVE_GROUP:
                trueLoveItem.setData((BadgeInfo) data);
                break;

            case VEHICLE:
                // Same rule as GUARD: the separate vehicle callback counts only when guard H5 is
                // on.
                if (ResourceConfig.isGuardH5Enabled()) {
                    vehicleItem.setData((BadgeInfo) data);
                }
                break;
            case VIP:
                vipItem.setData((BadgeInfo) data);
                break;
            case CLOTH:
                clothItem.setData((BadgeInfo) data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments come from newInstance.
        uid = getArguments().getInt("uid");
        isAnchor = getArguments().getBoolean("isAnchor");
        context = getContext();
        activity = getBaseActivity();
        // The loader must exist before initViews, which starts its requests.
        presenter = new ProfileExtrasLoader(activity, this, uid);
    }
}
