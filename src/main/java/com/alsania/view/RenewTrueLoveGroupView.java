/*
 * Builds the renewal view for one group from a FollowUser: its avatar, its name, its formatted
 * expiry date and a configured join price. createView inflates and binds the views. setGroup swaps
 * the FollowUser and repaints only the avatar, name and expiry text, so it must follow createView.
 * Clicks on the renew button go to the owning activity.
 */
package com.alsania.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.FollowUser;
import com.alsania.ui.MyTrueLoveGroupActivity;
import com.alsania.utils.DateUtils;

/**
 * 续费真爱团 view
 */
public class RenewTrueLoveGroupView {

    private MyTrueLoveGroupActivity activity;
    private ImageView avatarView;
    private TextView nameView;
    private TextView renewView;
    private TextView expireView;
    private TextView joinMoneyView;
    private View view;
    private FollowUser group;
    private Context context;

    public RenewTrueLoveGroupView(MyTrueLoveGroupActivity activity,FollowUser group) {
        this.activity = activity;
        // Inflation uses the application context, while image loading and string lookup go through
        // the activity itself.
        this.context = activity.getApplicationContext();
        this.group = group;
    }

    private void bindViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_anchor_avatar);
        nameView = (TextView) view.findViewById(R.id.tv_true_love_group_name);
        renewView = (TextView) view.findViewById(R.id.tv_renew_true_love_group);
        expireView = (TextView) view.findViewById(R.id.tv_term_of_validity);
        joinMoneyView = (TextView) view.findViewById(R.id.tv_join_money);
        // The price is set once here and is not updated by setGroup.
        joinMoneyView.setText(ResourceConfig.getFansGroupPriceString());
        renewView.setOnClickListener(activity);
        refreshData();
    }

    private void refreshData() {
        ImageLoadHelper.loadImageCircleNoCache(activity, group.getAvatar(), avatarView);
        nameView.setText(group.getName());
        String endTime = DateUtils.formatDay(group.getEndDate());
        String due = activity.getString(R.string.due_time);
        // The due_time resource is a format pattern, and the formatted end day is substituted into
        // its placeholder.
        due = String.format(due,endTime);
        expireView.setText(due);
    }

    public View createView() {
        view = View.inflate(context, R.layout.dialog_renew_true_love_group, null);
        bindViews(view);
        return view;
    }

    public void setGroup(FollowUser group) {
        this.group = group;
        refreshData();
    }
}
