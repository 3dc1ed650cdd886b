/*
 * A compound view that inflates army_badge_layout and shows an army's badge: its name, a badge
 * background loaded from a URL or a default drawable, its level drawn as one small image per
 * decimal digit, and an optional title image. Callers set content through setBadgeInfo and
 * setArmyTitle. Each call finds its child views by id in the inflated layout, so the constructors
 * must have added that layout first. The stored context is shared by the image loading and the
 * dp-to-pixel sizing.
 */
package com.alsania.view.army;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.utils.DensityUtils;

public class ArmyBadgeView extends RelativeLayout {

    private Context context;
    /**
     * Indexed by digit value: element n is the drawable for digit n, so the order must stay 0
     * through 9.
     */
    private int[] digitResIds = {
            R.drawable.showself_team_teamlevel_num_0,
            R.drawable.showself_team_teamlevel_num_1,
            R.drawable.showself_team_teamlevel_num_2,
            R.drawable.showself_team_teamlevel_num_3,
            R.drawable.showself_team_teamlevel_num_4,
            R.drawable.showself_team_teamlevel_num_5,
            R.drawable.showself_team_teamlevel_num_6,
            R.drawable.showself_team_teamlevel_num_7,
            R.drawable.showself_team_teamlevel_num_8,
            R.drawable.showself_team_teamlevel_num_9
    };

    public ArmyBadgeView(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent and then added, so it gets this RelativeLayout's default layout
        // params rather than the XML root's own width and height.
        View view = inflate(context, R.layout.army_badge_layout, null);
        addView(view);
    }

    public ArmyBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = inflate(context, R.layout.army_badge_layout, null);
        addView(view);
    }

    public ArmyBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View view = inflate(context, R.layout.army_badge_layout, null);
        addView(view);
    }

    /**
     * Each digit becomes a fixed 9dp by 9dp ImageView appended to the row, so the call order sets
     * the left-to-right order of the digits.
     */
    private void addDigitView(int resId, LinearLayout ll){
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 9.0F), DensityUtils.dp2px(context, 9.0F));
        imageView.setBackgroundResource(resId);
        ll.addView(imageView, params);
    }

    /**
     * A null iconUrl falls back to the bundled no-badge drawable. The digit row is rebuilt from
     * armyLevel on every call.
     */
    public void setBadgeInfo(int armyLevel, String armyName, String iconUrl) {
        String strArm = String.valueOf(armyLevel);
        LinearLayout llTeamBadgeNumber = findViewById(R.id.ll_team_group_badge_number);
        TextView tvTeamBadge = findViewById(R.id.tv_team_group_badge);
        ImageView ivTeamBadge = findViewById(R.id.iv_team_group_badge);

        //设置军团名称和徽章底图
        tvTeamBadge.setText(armyName);
        if (iconUrl == null) {
            ivTeamBadge.setImageResource(R.drawable.army_no_badge_bg);
        } else {
            ImageLoadHelper.loadImageNoCache(context, iconUrl, ivTeamBadge);
        }

        //设置军团等级
        llTeamBadgeNumber.removeAllViews();
        // A negative level shows no digits at all, so a minus sign is never drawn.
        if (armyLevel >= 0) {
            for (int i = 0; i < strArm.length(); i++) {
                // Subtracting '0' turns each character into its digit value. For level 23, the
                // string "23" gives 2 and then 3, which adds two images in that order.
                int num = strArm.charAt(i) - '0';
                if (num < 10) {
                    addDigitView(digitResIds[num], llTeamBadgeNumber);
                }
            }
        }
    }

    /**
     * A non-null URL is loaded into the title image and makes it visible. A null URL hides the
     * image and frees its layout space (GONE).
     */
    public void setArmyTitle(String armyLogoUrl){
        ImageView ivTitle = findViewById(R.id.iv_team_group_title);
        int visibility;
        if (armyLogoUrl != null) {
            ImageLoadHelper.loadImageNoCache(context, armyLogoUrl, ivTitle);
            visibility = VISIBLE;
        }else{
            visibility = GONE;
        }
        ivTitle.setVisibility(visibility);
    }
}
