/*
 * Builds and shows a Dialog around a caller-supplied view, keeping the most recent one so that
 * isShowing, dismiss, cancel and setOnDismissListener act on it. The cancel settings are read when
 * a dialog is built, so setCancelable, setCanceledOnTouchOutside and the cancel listener must be
 * set before a show call. Width comes from a fraction of the display width, and -100 for width or
 * height means the window keeps its default size.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.leisi.ui.R;
import com.alsania.utils.Utils;

public class PopupDialog {
    private Dialog dialog;
    private View contentView;

    /**
     * Same as showDialogAt, with no explicit size and no window animation.
     */
    public Dialog showDialog(Context context, View contentView, float ratio, int gravity) {
        return showDialogAt(context, contentView, ratio, gravity, -100, -100, 0);
    }

    /**
     * Adds only a window animation style to showDialog; the size stays at the window default.
     */
    public Dialog showDialogWithOffset(Context context, View contentView, float ratio, int gravity, int animStyleId) {
        return showDialogAt(context, contentView, ratio, gravity, -100, -100, animStyleId);
    }

    /// 最基础的dialog
    public Dialog showDialogAt(Context context, View contentView, float ratio, int gravity,
                               int width, int height, int animStyleId) {
        this.contentView = contentView;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // The minimum width is the ratio times the display width, e.g. 0.8 on a display 1080
        // pixels wide gives 864 pixels; the view can still grow wider.
        int dialogWdith = (int) (ratio * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()); // 宽度
        contentView.setMinimumWidth(dialogWdith);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(gravity);
        if (animStyleId != 0) {
            dialog.getWindow().setWindowAnimations(animStyleId);
        }
        // setLayout runs only when both sizes differ from -100; a single -100 leaves both
        // dimensions at their defaults.
        if ((width != -100) && (height != -100)) {
            dialog.getWindow().setLayout(width, height);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside); // 设置点击Dialog外部任意区域关闭Dialog
        // A non-Activity context or a finishing Activity gets back a dialog that is built but not
        // shown.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing())
                dialog.show();
        }
        return dialog;
    }

    public Dialog showDialogWithStyle(Context context, View contentView, float ratio, int gravity,
                                      int width, int height, int animStyleId, int dialogStyleId) {
        this.contentView = contentView;
        // Same as showDialogAt except for the dialog theme and the show check, which here is done
        // by Utils.isActivityValid.
        dialog = new Dialog(context, dialogStyleId);
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        int dialogWdith = (int) (ratio * dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth()); // 宽度
        contentView.setMinimumWidth(dialogWdith);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(gravity);
        if (animStyleId != 0) {
            dialog.getWindow().setWindowAnimations(animStyleId);
        }
        if ((height != -100) && (width != -100)) {
            dialog.getWindow().setLayout(width, height);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside); // 设置点击Dialog外部任意区域关闭Dialog
        if (Utils.isActivityValid(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Needs a dialog from an earlier show call; the listener is set on that dialog only.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public View getContentView() {
        return contentView;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
    }

    /**
     * Only this method treats a missing dialog as not showing; dismiss and cancel expect a show
     * call to have happened first.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private DialogInterface.OnCancelListener cancelListener;
    private boolean cancelOnTouchOutside = true;
    /**
     * Defaults: the back key does not close the dialog, while touching outside does.
     */
    private boolean cancelable = false;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Unlike dismiss, cancel also fires the cancel listener set before showing.
     */
    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
