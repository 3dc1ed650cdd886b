/*
 * Builds the supervision-mode pop-ups, all from one shared dialog layout. The close prompt and the
 * time-limit dialog share the static dialog field, so showing one dismisses any visible one, and
 * dismissDialog clears the field. The enter dialog uses its own local instance and is offered at
 * most once per user per day through SupervisionRecords. The time-limit dialog opens the password
 * screen in clearTimeLimit mode. isOutsideAllowedHours compares the current hour with the
 * configured window.
 */
package com.alsania.ui.juvenile.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.activity.JuvenileChangePasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.PreferenceUtils;
import com.alsania.view.PopupDialog;

import java.util.Date;

/**
 * Description : 青少年模式 相关对话框逻辑
 * PackageName : com.alsania.ui.juvenile.mode
 */
public class JuvenileDialogs {

    /**
     * Holds the close-prompt or the time-limit dialog, whichever was shown last.
     */
    private static PopupDialog dialog;


    /**
     * 显示提示关闭青少年模式的对话框
     */
    public static void showCloseJuvenileDialog() {
        // Uses the application's current activity instead of a parameter.
        final Activity activity = ShowSelfApp.getInstance().getCurrentActivity();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PopupDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
        // The dismiss button and its divider are hidden. Together with the non-cancelable flags,
        // this leaves the action button as the only way to leave the dialog.
        view.findViewById(R.id.view_divider_line).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dismiss).setVisibility(View.GONE);
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
        // The format arguments go in this order: last hour, first hour, app name.
        tvPrompt.setText(String.format(activity.getString(R.string.juvenile_close_prompt), SupervisionConfig.getLastHour(), SupervisionConfig.getFirstHour(), activity.getString(com.taltatec.R.string.app_name)));

        TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
        tvAction.setText(R.string.juvenile_close_juvenile);
        view.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, JuvenileStateActivity.class);
                activity.startActivity(intent);
            }
        });
        dialog.showDialogWithStyle(activity, view, 1.0f, Gravity.CENTER, -2, -2, R.style.anim_sclae_inout_style, R.style.dialog);

    }

    /**
     * 进入青少年模式对话框
     * 每个用户每天最多弹出一次
     */
    public static void showEnterDialog(final Activity activity) {
        // Visitor logins never see the enter dialog.
        if (UserLoginPrefs.isVisitorLogin()) {
            return;
        }
        UserInfo userInfo = PreferenceUtils.loadUser(activity);
        // The dialog is skipped when the feature is off, when supervision status is 1, or when
        // credit is at least the minimum. With a minimum of 10, credit 10 skips and credit 9 may
        // see it.
        if (!SupervisionConfig.isSupervisionEnabled() || userInfo.getSupervisionStatus() == 1 || userInfo.getCredit() >= SupervisionConfig.getMinCredit()){
            return;
        }

        // The check stores today's date on the first false result. That happens before the
        // liveness test, so the day counts as used even if the activity turns out to be gone.
        if (!SupervisionRecords.hasEnterDialogShownToday(userInfo.getUserId())) {
            if (!isActivityAlive(activity)) {
                return;
            }
            final PopupDialog enterDialog = new PopupDialog();
            enterDialog.setCancelable(false);
            enterDialog.setCanceledOnTouchOutside(false);
            final View view = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
            TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, JuvenileStateActivity.class);
                    activity.startActivity(intent);
                    enterDialog.dismiss();
                }
            });
            TextView tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
            tvPrompt.setText(String.format(activity.getString(R.string.juvenile_enter_prompt), activity.getString(com.taltatec.R.string.app_name)));
            view.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterDialog.dismiss();
                }
            });
            enterDialog.showDialogWithStyle(activity, view, 1.0f, Gravity.CENTER, -2, -2, R.style.anim_sclae_inout_style, R.style.dialog);
        }
    }

    /**
     * isDestroyed exists only from API 17. Older versions check isFinishing alone.
     */
    public static Boolean isActivityAlive(Activity activity) {
        if (activity == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity.isFinishing() || activity.isDestroyed());
        } else
            return !activity.isFinishing();
    }

    /**
     * 显示每日使用时长达到上限的对话框
     */
    public static void showTimeLimitDialog() {
        final Activity activity = ShowSelfApp.getInstance().getCurrentActivity();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new PopupDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
        view.findViewById(R.id.view_divider_line).setVisibility(View.GONE);
        view.findViewById(R.id.tv_dismiss).setVisibility(View.GONE);
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
        // The format arguments go in this order: app name, daily maximum minutes.
        tvPrompt.setText(String.format(activity.getString(R.string.juvenile_time_limit_prompt), activity.getString(com.taltatec.R.string.app_name), SupervisionConfig.getMaxMinutes()));

        TextView tvAction = (TextView) view.findViewById(R.id.tv_action);
        tvAction.setText(R.string.input_password);
        view.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the password screen in clear-time-limit mode, then drops the shared
                // reference so that dismissDialog has nothing left to close.
                Intent intent = new Intent(activity, JuvenileChangePasswordActivity.class);
                intent.putExtra("clearTimeLimit", true);
                activity.startActivity(intent);
                dialog.dismiss();
                dialog = null;
            }
        });
        dialog.showDialogWithStyle(activity, view, 1.0f, Gravity.CENTER, -2, -2, R.style.anim_sclae_inout_style, R.style.dialog);

    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reference is cleared even when the dialog was already hidden.
            dialog = null;
        }
    }

    /**
     * 当前时间是否在允许使用青少年模式的时间之外
     */
    public static boolean isOutsideAllowedHours() {
        boolean outsideAllowedHours = false;
        //判断时间是否有效
        Date date = new Date();
        // The allowed window is firstHour inclusive to lastHour exclusive. With 6 and 22, 5:59 and
        // 22:00 are outside and 21:59 is inside. If both settings are missing they read as 0, and
        // every hour is outside.
        if (date.getHours() < SupervisionConfig.getFirstHour() || date.getHours() >= SupervisionConfig.getLastHour()) {
            outsideAllowedHours = true;
        }

        return outsideAllowedHours;

    }

}
