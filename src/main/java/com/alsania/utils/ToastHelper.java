/*
 * Shows one chat notice as a dialog pinned to the top of the current top activity, and closes it
 * by itself three seconds after it is created. The static fields toast and dismissHandler hold the
 * one notice and its timer. showToast creates both, or updates a notice that is already visible,
 * hideToast dismisses it, and the dismiss listener clears both fields so the next call starts
 * fresh. Updating a visible notice replaces its text and click listener but does not restart the
 * timer.
 */
package com.alsania.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.view.DialogWrapper;

/**
 * 顶部显示的聊天提示弹窗，3秒后自动消失
 */
@SuppressLint({"InflateParams", "StaticFieldLeak"})
public class ToastHelper {

    // The notice on screen, or null after it is dismissed; showToast reuses it only while it is
    // non-null and still showing.
    private static DialogWrapper toast;

    // Holds the pending delayed hideToast call for the current notice; onToastDismissed clears it.
    private static Handler dismissHandler;

    // Runs on any dismissal, by timer or otherwise; dropping the queued callback keeps an old
    // timer from dismissing a later notice early.
    private static void onToastDismissed(DialogInterface dialog ) {
        toast = null;
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
            dismissHandler = null;
        }
    }

    public static void showToast(String text, View.OnClickListener clickListener) {
        Activity currentActivity = BaseActivity.getTopActivity();
        // With no live host activity there is nothing to attach the dialog to, so the text is
        // dropped.
        if (currentActivity == null || currentActivity.isFinishing()) return;
        final String str = String.format(ShowSelfApp.getInstance().getString(R.string.chat_toast_text), text);
        // Reuse path: text and click listener are swapped in place, and the notice still closes
        // 3000 ms after its first display.
        if (toast != null && toast.isShowing()) {
            View view = toast.getContentView();
            TextView tvText = (TextView) view.findViewById(R.id.tv_text);
            tvText.setText(str);
            view.setOnClickListener(clickListener);
        } else {
            toast = new DialogWrapper();
            View view = LayoutInflater.from(ShowSelfApp.getAppContext()).inflate(R.layout.chat_toast_layout, null);
            TextView tvText = (TextView) view.findViewById(R.id.tv_text);
            tvText.setText(str);
            view.setOnClickListener(clickListener);
            toast.showDialogWithStyle(currentActivity, view, 1, Gravity.TOP,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.chat_notification_dialog_window_style, R.style.dialog_transparent);
            toast.setOnDismissListener(dialog -> onToastDismissed(dialog));
            // A Handler built this way binds to the calling thread's looper, so hideToast runs on
            // that thread.
            dismissHandler = new Handler();
            dismissHandler.postDelayed(ToastHelper::hideToast, 3000);
        }
    }

    public static void hideToast() {
        if (toast != null) {
            if (toast.isShowing()) {
                toast.dismiss();
            }
        }
    }
}
