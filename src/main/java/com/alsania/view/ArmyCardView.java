/*
 * Shows the user's army as a badge or, when there is none, a text label, and routes taps to a team
 * page or a join screen. The constructor's joinable flag sets both the empty-state label and how
 * the tap launches its screen. setData writes teamId, and the click listener reads it to choose
 * the destination. When the army item is disabled the card hides itself, and setData then leaves
 * the card unchanged.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.show.bean.UserArmyInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.view.army.ArmyBadgeView;

public class ArmyCardView extends RelativeLayout {

    private Activity activity;
    /**
     * 0 means no army. setData writes it and the click listener reads it.
     */
    private int teamId;
    private boolean joinable;
    private ArmyBadgeView badgeView;
    private TextView actionView;

    private ArmyCardClickListener clickListener;

    public ArmyCardView(Context context, boolean joinable) {
        super(context);
        init(joinable);
    }

    private void init(boolean joinable) {
        // The context must be an Activity, because taps launch activities from it.
        activity = (Activity) getContext();
        this.joinable = joinable;
        inflate(activity, R.layout.card_fragment_army_item, this);
        badgeView = findViewById(R.id.view_army_badge);
        actionView = findViewById(R.id.tv_action);

        clickListener = new ArmyCardClickListener();
        setOnClickListener(clickListener);

        if (PersonalItems.isDisabled(PersonalItems.ItemType.ARMY.getKey())) {
            setVisibility(GONE);
        }
    }

    public void setData(UserArmyInfo info) {
        // isShown is false when this view or any ancestor is hidden or detached, so such data is
        // dropped and teamId keeps its previous value.
        if (!isShown()) {
            return;
        }
        // Only a positive id counts as an army; null info or an id of 0 or below resets the card
        // to the empty state.
        if (info != null && info.getArmyId() > 0) {
            teamId = info.getArmyId();
            badgeView.setBadgeInfo(info.getArmyLevel(), info.getArmyName(), info.getArmyBadge());
            badgeView.setVisibility(VISIBLE);
            actionView.setVisibility(GONE);
        } else {
            teamId = 0;
            badgeView.setVisibility(GONE);
            actionView.setVisibility(VISIBLE);
            actionView.setText(joinable ? "加入帮派" : "暂无");
        }
    }

    private class ArmyCardClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (!joinable) {
                // A non-joinable card with no team ignores taps.
                if (teamId == 0) {
                    return;
                }
                Intent intent = new Intent(activity, TeamPersonActivity.class);
                intent.putExtra("jid", teamId);
                activity.startActivity(intent);
            } else {
                Intent intent;
                if (teamId != 0) {
                    intent = new Intent(activity, TeamPersonActivity.class);
                    intent.putExtra("jid", teamId);
                } else {
                    intent = new Intent(activity, JoinTeamGroupActivity.class);
                }
                // Joinable cards launch with request code 276 so the hosting activity's
                // onActivityResult receives the outcome of either screen.
                activity.startActivityForResult(intent, 276);
            }
        }
    }
}
