/*
 * Shows one profile card for a member category with three avatar slots: the item type picks a
 * layout, a background, a title and a placeholder image. setData() fills the slots with avatars
 * and remembers the matching room ids. The card itself is tagged with its ItemType and each
 * clickable avatar with its Integer slot index. One listener uses that tag to tell the two apart:
 * an avatar opens its room, while the card opens the category's list page for a result. setup()
 * must run before bindViews(), since bindViews() relies on the inflated layout and typeIndex.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.RoomUserGroup;
import com.alsania.ui.ContributionActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ManageMoreActivity;
import com.alsania.ui.WardMoreActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class CardFragmentMemberItem extends RelativeLayout {

    private ArrayList<Integer> roomIds;

    private Activity activity;
    private ItemClickListener clickListener;
    private ImageLoader imageLoader;

    private int typeIndex;

    /**
     * These three arrays are indexed by typeIndex, a position in RoomUserGroup.types, so their
     * order must follow that array.
     */
    private static final int typeBackgrounds[] =
            {R.drawable.card_fragment_guard, R.drawable.card_fragment_manager,
                    R.drawable.card_fragment_fans};
    private static final int typeTitles[] =
            {R.string.store_tab_guard, R.string.list_controlor, R.string.consum_list_title};
    private static final int itemImages[] =
            {R.drawable.card_fragment_member_guard, R.drawable.card_fragment_member_manager,
                    R.drawable.defalt_big_image_new};
    private int firstImageIds[] =
            {R.id.iv_member_first, R.id.iv_member_second, R.id.iv_member_third};

    private int smallImageIds[] =
            {
                    R.id.iv_member_first_small,
                    R.id.iv_member_second_small,
                    R.id.iv_member_third_small
            };

    private View typeIcon;
    private StrokeTextView typeLabel;
    private ImageView bigImageViews[] = new ImageView[3];
    private ImageView littleImageViews[] = new ImageView[3];

    private int uid;
    private boolean self;

    /**
     * Layout-inflated cards always show the contribution category; uid stays 0 and self false, and
     * setUid() later changes only the uid used in click intents.
     */
    public CardFragmentMemberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(PersonalItems.ItemType.CONTRIBUTION);
        bindViews(PersonalItems.ItemType.CONTRIBUTION);
    }

    public CardFragmentMemberItem(Context context, PersonalItems.ItemType type, int uid) {
        super(context);

        this.uid = uid;
        // self marks the signed-in user's own card; it decides which guard page URL is opened and
        // whether guard avatars are clickable.
        if (this.uid == PreferenceUtils.loadUser(context).getUserId())
            self = true;

        setup(type);
        bindViews(type);
    }

    private void setup(PersonalItems.ItemType type) {
        // The view must be created with an Activity context, since clicks start activities for a
        // result through it.
        activity = (Activity) getContext();

        // If no entry matches, typeIndex keeps its default 0 and the card uses the first
        // resources.
        for (int i = 0; i < RoomUserGroup.types.length; i++) {
            if (type == RoomUserGroup.types[i]) {
                typeIndex = i;
                break;
            }
        }

        imageLoader = ImageLoader.getInstance(activity);

        if (type == PersonalItems.ItemType.CONTRIBUTION) {
            inflate(activity, R.layout.card_fragment_member_item_fans, this);
        } else {
            inflate(activity, R.layout.card_fragment_member_item_other, this);
        }
        clickListener = new ItemClickListener();

        setTag(type);
        setOnClickListener(clickListener);
        // A disabled category is hidden; setData() then returns early because isShown() is false.
        if (PersonalItems.isDisabled(type.getKey())) {
            this.setVisibility(View.GONE);

        }
    }

    private void bindViews(PersonalItems.ItemType type) {
        typeIcon = findViewById(R.id.icon_item_type);
        typeLabel = (StrokeTextView) findViewById(R.id.tv_item_type);

        for (int i = 0; i < firstImageIds.length; i++) {
            bigImageViews[i] = (ImageView) findViewById(firstImageIds[i]);
            if (type == PersonalItems.ItemType.GUARD) {
                littleImageViews[i] = (ImageView) findViewById(smallImageIds[i]);
            }

            bigImageViews[i].setImageResource(itemImages[typeIndex]);


            // Avatars get the listener unless the card is the contribution type; a guard card that
            // is not the user's own also needs the guard H5 page enabled.
            if(type != PersonalItems.ItemType.CONTRIBUTION && (self || type!= PersonalItems.ItemType.GUARD
                    || ResourceConfig.isGuardH5Enabled())) {
                bigImageViews[i].setOnClickListener(clickListener);
                bigImageViews[i].setTag(i);
            }
        }

        typeIcon.setBackgroundResource(typeBackgrounds[typeIndex]);
        typeLabel.setText(Utils.getString(typeTitles[typeIndex]));
    }

    public void setData(RoomUserGroup data) {
        // Data for a hidden or detached card is ignored, so another call is needed once it becomes
        // visible.
        if (!isShown())
            return;

        int threeMemberCount = bigImageViews.length;
        // Every slot is first reset to the placeholder so slots past the new data do not keep old
        // avatars: with two avatars the third shows the placeholder.
        for (int i = 0; i < threeMemberCount; i++) {
            imageLoader.displayImage(null, bigImageViews[i], itemImages[typeIndex]);
        }

        if (data != null) {
            typeIcon.setBackgroundResource(typeBackgrounds[typeIndex]);
            typeLabel.setText(Utils.getString(typeTitles[typeIndex]));
            for (int i = 0; (i < data.getAvatars().size()) && (i < threeMemberCount); i++) {
                imageLoader.displayImage(data.getAvatars().get(i), bigImageViews[i],
                        itemImages[typeIndex], new BitmapImageListener(bigImageViews[i]));
                if (data.getType() == PersonalItems.ItemType.GUARD) {
                    // Guard badges use littleImageViews, which bindViews() only looks up for a
                    // GUARD card, and the same index into getIcons() as the avatar.
                    imageLoader.displayImage(data.getIcons().get(i), littleImageViews[i]);
                }
            }
            roomIds = data.getRoomIds();
        }
    }

    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Avatar slots carry an Integer tag and the card carries its ItemType, so the tag's
            // type tells which was tapped.
            if (v.getTag() == null || !(v.getTag() instanceof PersonalItems.ItemType)) {
                //点击成员头像
                if (!(v.getTag() instanceof Integer))
                    return;

                int index = (Integer) v.getTag();
                // A slot without a room, such as index 2 when only two room ids arrived, falls
                // back to performClick() on the card, which re-enters this listener with the
                // ItemType tag and opens the list page.
                if (roomIds != null && index < roomIds.size()) {

                    if (activity instanceof HomeActivity) {
                        Intent intent = new Intent(activity, AudioShowActivity.class);
                        intent.putExtra("roomid", roomIds.get(index));
                        activity.startActivityForResult(intent, 20);
                    } else {
                        AudioShowActivity.launchRoomSimple(activity,
                                roomIds.get(index),null);
                    }
                } else {
                    performClick();
                }
                return;
            }

            Intent intent = new Intent();
            int requestCode = 0;
            switch ((PersonalItems.ItemType) v.getTag()) {
                case MANAGER:
                    intent.setClass(activity, ManageMoreActivity.class);
                    requestCode = 20;
                    break;
                case GUARD:
                    if (ResourceConfig.isGuardH5Enabled()) {
                        intent.setClass(activity, HtmlDisplayActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("noTitleBar", true);
                        intent.putExtra("needRefresh", true);
                        // The own-guard path is formatted with the app version only; another
                        // user's path also takes the uid, and both are appended to the stored web
                        // address.
                        String guardUrl = self ? (PreferenceUtils.getWebAddress(activity) +
                                String.format(NetConfig.GuardMyConfigDefaultPath, Utils.getPackageInfo(activity).versionName)) :
                                (PreferenceUtils.getWebAddress(activity) +
                                        String.format(NetConfig.GuardMyConfigPath, uid, Utils.getPackageInfo(activity).versionName));
                        intent.putExtra("url", guardUrl);
                        requestCode = 20;
                    } else {
                        intent.setClass(activity, WardMoreActivity.class);
                        requestCode = 20;
                    }
                    break;
                case CONTRIBUTION:
                    intent.setClass(getContext(), ContributionActivity.class);
                    requestCode = 52;
                    break;
                default:
                    requestCode = 0;
                    break;
            }
            // The card's uid goes with every list-page intent, whichever category was chosen.
            intent.putExtra("id", uid);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
