/*
 * Builds and shows a bottom popup with a header for one ArmyRankInfo (myWeekBean) and three fixed
 * weekly ranking slots. show() copies that entry into the week fields and keeps the list.
 * createView() then inflates the layout, fills the header or the no-title view, and binds the
 * slots, and PopupDialog displays the result. The dialog and view are rebuilt on each show unless
 * one is still showing.
 */
package com.alsania.ui.room;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.army.ArmyRankInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.CustomArmyLvlView;
import com.alsania.view.PopupDialog;
import com.alsania.view.army.ArmyBadgeView;

import java.util.ArrayList;

public class ArmyDialog {

    private PopupDialog dialog;

    private ArrayList<ArmyRankInfo> weekItems;
    private View[] itemViews;

    private ImageView bgImage;
    private TextView nameText;
    private CustomArmyLvlView levelView;
    private TextView contributeText;

    private ImageView itemImage;
    private ArmyBadgeView itemBadge;
    private TextView itemContributeText;

    /**
     * Indexed by slot position 0 to 2, so it must have one entry for each of the three slots that
     * fillItems() fills.
     */
    private int[] itemBackgrounds = new int[]{
        R.drawable.show_room_army_week_item_1,
        R.drawable.show_room_army_week_item_2,
        R.drawable.show_room_army_week_item_3};

    /**
     * Copied from myWeekBean in show(); a later show() with null keeps the previous values.
     */
    private int weekLevel;
    private String weekTitle;
    private long weekContribute;

    /**
     * Always fills exactly three slots, binding entry i where it exists and a placeholder
     * otherwise; entries past the third are ignored. For example, a one-entry list gives one bound
     * slot and two placeholders. A null list leaves the slots as inflated.
     */
    private void fillItems() {
        if (weekItems != null) {
            for (int i = 0; i < 3; i++) {
                if (i < weekItems.size()) {
                    //有数据
                    bindItem(weekItems.get(i), itemViews[i], i);
                } else {
                    //空数据
                    bindEmptyItem(itemViews[i], i);
                }
            }
        }
    }

    private void bindEmptyItem(View view, int i) {
        view.setVisibility(View.VISIBLE);
        // These fields are reassigned for every slot, so after fillItems() they point at the last
        // slot's views.
        itemImage = view.findViewById(R.id.iv_show_room_item_image);
        itemBadge = view.findViewById(R.id.av_show_room_item_army_badge);
        itemContributeText = view.findViewById(R.id.tv_show_room_item_contribute_num);
        itemImage.setBackgroundResource(itemBackgrounds[i]);
        // An empty slot gets level -1, the no-army string and no badge URL.
        itemBadge.setBadgeInfo(-1, ShowSelfApp.getAppContext().getString(R.string.show_room_no_army),
                null);
        itemContributeText.setText("--------");
        itemContributeText.setTextColor(0xFF333333);
    }

    private void bindItem(ArmyRankInfo armyRankInfo, View view, int position) {
        view.setVisibility(View.VISIBLE);
        itemImage = view.findViewById(R.id.iv_show_room_item_image);
        itemBadge = view.findViewById(R.id.av_show_room_item_army_badge);
        itemContributeText = view.findViewById(R.id.tv_show_room_item_contribute_num);
        itemImage.setBackgroundResource(itemBackgrounds[position]);
        itemBadge.setBadgeInfo(armyRankInfo.getArmyLevel(), armyRankInfo.getArmyName(), armyRankInfo.getBadgeUrl());
        itemContributeText.setText(String.valueOf(armyRankInfo.getConValue()));

    }

    private void fillHeader() {
        //填充行首数据
        if (!TextUtils.isEmpty(weekTitle)) {
            bgImage.setBackgroundResource(R.drawable.show_room_army_bg);
            nameText.setText(weekTitle);
            levelView.setHeight(7);
            levelView.setNumber(weekLevel);
            contributeText.setText(String.valueOf(weekContribute));

        }
    }

    public View createView(AudioShowActivity activity) {
        View rootView = View.inflate(activity, R.layout.show_room_army_dialog, null);

        // The header and slot fields must be bound before fillHeader() and fillItems() write into
        // them.
        bgImage = rootView.findViewById(R.id.iv_show_room_army_dialog_bg);
        nameText = rootView.findViewById(R.id.tv_show_room_army_dialog_name);
        levelView = rootView.findViewById(R.id.cv_show_room_army_dialog_level);
        contributeText = rootView.findViewById(R.id.tv_army_dialog_contribute);
        if (TextUtils.isEmpty(weekTitle)) {
            rootView.findViewById(R.id.ll_last_week_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_no_last_week_title).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_last_week_title).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_no_last_week_title).setVisibility(View.GONE);
            fillHeader();
        }

        itemViews = new View[]{
                rootView.findViewById(R.id.show_room_army_dialog_item_1),
                rootView.findViewById(R.id.show_room_army_dialog_item_2),
                rootView.findViewById(R.id.show_room_army_dialog_item_3)
        };

        fillItems();

        return rootView;
    }

    public void show(AudioShowActivity activity, ArrayList<ArmyRankInfo> weekItems, ArmyRankInfo myWeekBean) {
        // Stops a second dialog from stacking; once dismissed, the next call builds a fresh one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (null != myWeekBean) {
            weekLevel = myWeekBean.getArmyLevel();
            weekTitle = myWeekBean.getArmyName();
            weekContribute = myWeekBean.getConValue();
        }
        this.weekItems = weekItems;
        dialog = new PopupDialog();
        // Full width and content height, anchored to the bottom, with the transparent style.
        dialog.showDialogWithStyle(activity, createView(activity), 1.0F, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
    }
}
