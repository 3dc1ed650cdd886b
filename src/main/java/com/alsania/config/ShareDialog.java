/*
 * Shows a bottom-anchored share sheet whose five share targets all report to the single click
 * listener supplied by the caller, which must tell them apart by view id.
 */
package com.alsania.config;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.leisi.ui.R;

public class ShareDialog {

    public static void showShareDialog(Context context, View.OnClickListener onClickListener) {
        // A new dialog is built on every call; nothing is cached.
        final Dialog dialog = new Dialog(context,R.style.dialog);
        View mContentView = View.inflate(context, R.layout.share_layout_new, null);
        mContentView.findViewById(R.id.share_wxf).setOnClickListener(onClickListener);
        mContentView.findViewById(R.id.share_wx).setOnClickListener(onClickListener);
        mContentView.findViewById(R.id.share_weibo).setOnClickListener(onClickListener);
        mContentView.findViewById(R.id.share_qzone).setOnClickListener(onClickListener);
        mContentView.findViewById(R.id.share_qq).setOnClickListener(onClickListener);
        dialog.setContentView(mContentView);
        // Full width and content height, so the sheet spans the screen bottom.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        // A tap outside the sheet cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
