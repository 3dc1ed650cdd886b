/*
 * Shows the terms-consent popup and opens the terms pages. showRuleDialog turns the two bracketed
 * titles in the rule text into tappable links to the user agreement and privacy pages. Its agree
 * button marks the caller's checkbox view selected, while the cancel button only closes the popup.
 * openWebPage is also used by the login screen's own terms links.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.HtmlOriginWebviewDisplayActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PopupDialog;

/**
 * Util to assist login dialog.
 */

public class LoginRuleHelper {

    public static void showRuleDialog(final Activity activity, final View ruleView) {
        final PopupDialog dialog = new PopupDialog();
        final View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_login_show_rule, null);
        final TextView content = (TextView) contentView.findViewById(R.id.tv_rule_content);
        final View cancel = contentView.findViewById(R.id.tv_rule_exit);
        final View agree = contentView.findViewById(R.id.tv_rule_agree);

        final String ruleStr = Utils.getString(R.string.login_rule_content);
        final SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(ruleStr);
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(activity, "https://static.liveapp.example/mobile/app/userAgreement.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super skips the default link styling; the color comes from the
                // ForegroundColorSpan instead.
                ds.setUnderlineText(false);
            }
        };
        // The rule text must hold two 《》 pairs: for "x《ab》y《cd》", start 1 and end 5 cover the
        // first pair, and the second search from 5 gives 6 and 10.
        int start = ruleStr.indexOf("《");
        int end = ruleStr.indexOf("》") + 1;
        spanString.setSpan(userAgreement, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spanString);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebPage(activity, "https://static.liveapp.example/mobile/app/privacyPolicy.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        int start2 = ruleStr.indexOf("《", end);
        int end2 = ruleStr.indexOf("》", end) + 1;
        spanString.setSpan(privacyAgreement, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spanString);
        // 去除高亮区域
        content.setHighlightColor(Color.TRANSPARENT);

        cancel.setOnClickListener(v -> dismissDialog(dialog, v));
        agree.setOnClickListener(v -> agreeAndDismiss(dialog, ruleView, v));
        // Touches outside do not close the popup; only the agree and cancel buttons do.
        dialog.setCanceledOnTouchOutside(false);
        // Set dialog width and height.
        final int width = DensityUtils.dp2px(275.0F);
        final int height = DensityUtils.dp2px(152.0F);
        dialog.showDialogWithStyle(activity, contentView, 1.0F, Gravity.CENTER, width, height, Gravity.NO_GRAVITY, R.style.dialog);
    }

    public static void openWebPage(final Activity activity, final String urlString) {
        final String titleString = "条款";
        Intent intent = new Intent(activity, HtmlOriginWebviewDisplayActivity.class);
        intent.putExtra("title", titleString);
        // Passes a fixed title, currentType 2 and the page URL as extras to the web view activity.
        intent.putExtra("currentType", 2);
        intent.putExtra("url", urlString);
        activity.startActivity(intent);
    }

    private static void dismissDialog(PopupDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void agreeAndDismiss(PopupDialog dialog, View ruleView, View v) {
        dialog.dismiss();
        // Selecting ruleView is what lets a later ensureAgreement call on the login screen pass.
        ruleView.setSelected(true);
    }
}
