/*
 * Fills a three-slot leaderboard inside an existing root view and routes taps on it. initViews
 * must run first, because setAnchorNum, setRankList and onClick all use the views it looks up;
 * setArmyInfo supplies the ids that onClick passes on. setRankList blanks all three slots, then
 * fills one slot per list item for indexes 0 to 2 with a status badge, name, contribution count
 * and head image, and makes that slot clickable. Tapping a filled slot opens AudioShowActivity for
 * its item, and tapping the count area opens TeamProtectMemberActivity with the army id and role.
 */
package com.alsania.config;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.StyledItem;
import com.alsania.ui.TeamProtectMemberActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class TeamProtectRankView implements View.OnClickListener {
    private Context context;
    private View rootView;
    private TextView anchorNumText;
    private RelativeLayout anchorNumLayout;
    /**
     * Holds the list last passed to setRankList; onClick indexes into it by slot, so it must stay
     * in step with the slot listeners set there.
     */
    private ArrayList<StyledItem> rankList = new ArrayList<>();
    //头像


    private ImageView rankHeadOne;
    private ImageView rankHeadTwo;
    private ImageView rankHeadThree;

    //昵称
    private TextView rankNameOne;
    private TextView rankNameTwo;
    private TextView rankNameThree;

    //贡献值
    private TextView contributionOne;
    private TextView contributionTwo;
    private TextView contributionThree;

    //贡献值
    private RelativeLayout contributionLayoutOne;
    private RelativeLayout contributionLayoutTwo;
    private RelativeLayout contributionLayoutThree;

    //状态
    private ImageView rankStatusOne;
    private ImageView rankStatusTwo;
    private ImageView rankStatusThree;

    //军团编号
    private int armyId;
    //当前身份
    private int armyRole;

    /**
     * Compared with an item's getLevel() in onClick to decide whether a slot tap is ignored.
     */
    private int selfId;

    /**
     * Only stores references; no view is looked up until initViews.
     */
    public TeamProtectRankView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * Returns every slot to its empty state: status badge cleared, name set to the placeholder
     * text, count blank but visible, head hidden and click listener removed. Removing the
     * listeners means a slot the new list does not reach can no longer make onClick read past the
     * list's end.
     */
    private void resetRankViews() {
        rankStatusOne.setBackgroundResource(0);
        rankStatusTwo.setBackgroundResource(0);
        rankStatusThree.setBackgroundResource(0);

        rankNameOne.setText("虚位以待");
        rankNameTwo.setText("虚位以待");
        rankNameThree.setText("虚位以待");

        contributionOne.setText("");
        contributionTwo.setText("");
        contributionThree.setText("");
        contributionOne.setVisibility(View.VISIBLE);
        contributionTwo.setVisibility(View.VISIBLE);
        contributionThree.setVisibility(View.VISIBLE);

        contributionLayoutOne.setOnClickListener(null);
        contributionLayoutTwo.setOnClickListener(null);
        contributionLayoutThree.setOnClickListener(null);

        // INVISIBLE rather than GONE keeps each head's space in the layout while the slot is
        // empty.
        rankHeadOne.setVisibility(View.INVISIBLE);
        rankHeadTwo.setVisibility(View.INVISIBLE);
        rankHeadThree.setVisibility(View.INVISIBLE);
    }

    public void initViews() {
        anchorNumText = (TextView) rootView.findViewById(R.id.tv_team_protect_anchor_num);
        anchorNumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_team_protect_num);

        //头像

        rankHeadTwo = (ImageView) rootView.findViewById(R.id.iv_team_protect_rank_head_two);
        rankHeadOne = (ImageView) rootView.findViewById(R.id.iv_team_protect_rank_head_one);
        rankHeadThree = (ImageView) rootView.findViewById(R.id.iv_team_protect_rank_head_three);
        //昵称
        rankNameOne = (TextView) rootView.findViewById(R.id.tv_team_protect_rank_name_one);
        rankNameTwo = (TextView) rootView.findViewById(R.id.tv_team_protect_rank_name_two);
        rankNameThree = (TextView) rootView.findViewById(R.id.tv_team_protect_rank_name_three);

        //贡献值
        contributionOne = (TextView) rootView.findViewById(R.id.tv_team_protect_rank_contribution_one);
        contributionTwo = (TextView) rootView.findViewById(R.id.tv_team_protect_rank_contribution_two);
        contributionThree = (TextView) rootView.findViewById(R.id.tv_team_protect_rank_contribution_three);

        //贡献
        contributionLayoutOne = (RelativeLayout) rootView.findViewById(R.id.rl_protect_contribution_one);
        contributionLayoutTwo = (RelativeLayout) rootView.findViewById(R.id.rl_protect_contribution_two);
        contributionLayoutThree = (RelativeLayout) rootView.findViewById(R.id.rl_protect_contribution_three);
        //状态
        rankStatusOne = (ImageView) rootView.findViewById(R.id.iv_team_protect_rank_status_one);
        rankStatusTwo = (ImageView) rootView.findViewById(R.id.iv_team_protect_rank_status_two);
        rankStatusThree = (ImageView) rootView.findViewById(R.id.iv_team_protect_rank_status_three);
        // Only the count area is made clickable here; the three slots get their listeners in
        // setRankList once they are filled.
        anchorNumLayout.setOnClickListener(this);
    }

    /**
     * The values are only stored: onClick passes armyId and armyRole to TeamProtectMemberActivity
     * and checks taps against selfId.
     */
    public void setArmyInfo(int armyId, int armyRole, int selfId) {
        this.armyId = armyId;
        this.armyRole = armyRole;
        this.selfId = selfId;
    }

    public void setAnchorNum(String anchorNum) {
        anchorNumText.setText(anchorNum);
    }

    /**
     * Keeps the list for onClick, resets all slots, then fills slot i from item i. A one-item list
     * fills only slot one and leaves slots two and three at the placeholder; items after the third
     * fall to the default branch and are not shown.
     */
    public void setRankList(ArrayList<StyledItem> rankList) {
        this.rankList = rankList;
        if (rankList != null) {
            resetRankViews();
        }
        for (int i = 0; i < rankList.size(); i++) {
            StyledItem item = rankList.get(i);
            switch (i) {
                case 0:
                    if (rankList != null) {
                        // The style picks the badge: 1, 2 and 3 select the new, have and gone
                        // drawables, and any other value hides the badge.
                        int style = item.getStyle();
                        // The badge is made visible before the style check because an earlier list
                        // may have hidden it, and resetRankViews does not restore its visibility.
                        rankStatusOne.setVisibility(View.VISIBLE);
                        if (style == 1) {
                            rankStatusOne.setBackgroundResource(R.drawable.icon_team_protect_status_new);
                        } else if (style == 2) {
                            rankStatusOne.setBackgroundResource(R.drawable.icon_team_protect_status_have);
                        } else if (style == 3) {
                            rankStatusOne.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
                        } else {
                            rankStatusOne.setVisibility(View.GONE);
                        }
                        rankNameOne.setText(item.getSummary());
                        // A zero count hides the contribution label; resetRankViews shows it
                        // again on the next refresh.
                        if (item.getCount() == 0) {
                            contributionOne.setVisibility(View.INVISIBLE);
                        } else {
                            // A count of 42 is shown as "42"; the label is still visible from
                            // resetRankViews.
                            contributionOne.setText(item.getCount() + "");
                        }
                        rankHeadOne.setVisibility(View.VISIBLE);
                        // The head is made visible and loaded through the Volley ImageLoader;
                        // RankImageListener sets the bitmap when it arrives.
                        ImageLoader.getInstance(context).displayImage(item.getIconUrl(), rankHeadOne, new RankImageListener(rankHeadOne));
                        // The slot starts taking taps only now, so onClick's get(0) always has an
                        // item to read.
                        contributionLayoutOne.setOnClickListener(this);
                    }
                    break;

                // Same steps as slot one, applied to the second slot's views.
                case 1:
                    if (rankList != null) {
                        int style = item.getStyle();
                        rankStatusTwo.setVisibility(View.VISIBLE);
                        if (style == 1) {
                            rankStatusTwo.setBackgroundResource(R.drawable.icon_team_protect_status_new);
                        } else if (style == 2) {
                            rankStatusTwo.setBackgroundResource(R.drawable.icon_team_protect_status_have);
                        } else if (style == 3) {
                            rankStatusTwo.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
                        } else {
                            rankStatusTwo.setVisibility(View.GONE);
                        }
                        rankNameTwo.setText(item.getSummary());
                        if (item.getCount() == 0) {
                            contributionTwo.setVisibility(View.INVISIBLE);
                        } else {
                            contributionTwo.setText(item.getCount() + "");
                        }
                        rankHeadTwo.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(context).displayImage(item.getIconUrl(), rankHeadTwo, new RankImageListener(rankHeadTwo));
                        contributionLayoutTwo.setOnClickListener(this);
                    }
                    break;

                // Same steps for the third slot.
                case 2:
                    if (rankList != null) {
                        int style = item.getStyle();
                        rankStatusThree.setVisibility(View.VISIBLE);
                        if (style == 1) {
                            rankStatusThree.setBackgroundResource(R.drawable.icon_team_protect_status_new);
                        } else if (style == 2) {
                            rankStatusThree.setBackgroundResource(R.drawable.icon_team_protect_status_have);
                        } else if (style == 3) {
                            rankStatusThree.setBackgroundResource(R.drawable.icon_team_protect_status_gone);
                        } else {
                            rankStatusThree.setVisibility(View.GONE);
                        }
                        rankNameThree.setText(item.getSummary());
                        if (item.getCount() == 0) {
                            contributionThree.setVisibility(View.INVISIBLE);
                        } else {
                            contributionThree.setText(item.getCount() + "");
                        }
                        rankHeadThree.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance(context).displayImage(item.getIconUrl(), rankHeadThree, new RankImageListener(rankHeadThree));
                        contributionLayoutThree.setOnClickListener(this);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the member list for the army set through setArmyInfo.
            case R.id.rl_team_protect_num:
                Intent intent = new Intent(context, TeamProtectMemberActivity.class);
                intent.putExtra("armyId", armyId);
                intent.putExtra("armyRole", armyRole);
                context.startActivity(intent);
                break;

            case R.id.rl_protect_contribution_one:
                // A tap is ignored when the item's getLevel() equals selfId; otherwise
                // AudioShowActivity starts with the item's total and extras.
                if (rankList.get(0).getLevel() == selfId) {
                    return;
                }
                AudioShowActivity.start(context, rankList.get(0).getTotal(), rankList.get(0).getExtras());
                break;
            // Slots two and three follow the same rule with list indexes 1 and 2.
            case R.id.rl_protect_contribution_two:
                if (rankList.get(1).getLevel() == selfId) {
                    return;
                }
                AudioShowActivity.start(context, rankList.get(1).getTotal(), rankList.get(1).getExtras());
                break;

            case R.id.rl_protect_contribution_three:
                if (rankList.get(2).getLevel() == selfId) {
                    return;
                }
                AudioShowActivity.start(context, rankList.get(2).getTotal(), rankList.get(2).getExtras());
                break;

            default:
                break;
        }
    }

    /**
     * Receives the head image for one slot. Each request gets its own listener bound to that
     * slot's ImageView, so each response is drawn into the view it was requested for.
     */
    private class RankImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public RankImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // The bitmap passes through Utils.getRoundedCornerBitmap with 0.0f as its second
            // argument before it is set.
            imageView.setImageBitmap(Utils.getRoundedCornerBitmap(response.getBitmap(), 0.0f));
        }
    }
}
