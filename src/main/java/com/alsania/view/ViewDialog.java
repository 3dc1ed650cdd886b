/*
 * Shows a caller-built view in a new transparent-styled Dialog, sized to a fraction of the display
 * width, with optional gravity, window animation and explicit layout size. Each show call builds a
 * fresh Dialog, so cancelable and cancel-on-outside-touch values take effect only at the next
 * show. dismiss, cancel and setOnDismissListener act on the last Dialog built and need a show call
 * first.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;

import com.leisi.ui.R;

/**
 * view 弹窗
 */
public class ViewDialog extends PopupDialog {

    private Dialog dialog;
    private View view;
    private boolean canceledOnTouchOutside = true;
    private DialogInterface.OnCancelListener cancelListener;
    private boolean cancelable = false;


    @Override
    public Dialog showDialog(Context context, View contentView, float widthRatio, int gravity) {
        // Passing -100 for both sizes keeps the default layout, and animation 0 leaves the window
        // animation unset.
        return showDialogAt(context, contentView, widthRatio, gravity, -100, -100, 0);
    }

    @Override
    public Dialog showDialogWithOffset(Context context, View contentView, float widthRatio, int gravity, int animation) {
        return showDialogAt(context, contentView, widthRatio, gravity, -100, -100, animation);
    }

    @Override
    public Dialog showDialogAt(Context context, View contentView, float widthRatio, int gravity, int x, int y, int animation) {
        view  = contentView;
        dialog = new Dialog(context, R.style.dialog_transparent);
        dialog.setCancelable(cancelable);
        if(cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
        // For example, a widthRatio of 0.8 on a display 1080 pixels wide sets the minimum width to
        // 864.
        contentView.setMinimumWidth((int) (display.getWidth() * widthRatio));
        dialog.setContentView(contentView);

        dialog.getWindow().setGravity(gravity);
        if (animation != 0) {
            dialog.getWindow().setWindowAnimations(animation);
        }
        // -100 means the window keeps its default layout size
        if (x != -100 && y != -100) {
            dialog.getWindow().setLayout(x, y);
        }



        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Any exception from show is dropped, and the dialog is still returned.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is attached only to the current Dialog; a later show creates a new one
        // without it.
        dialog.setOnDismissListener(listener);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }


    @Override
    public boolean isShowing() {
        // Returns false before the first show, when no Dialog exists yet.
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }


    @Override
    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public View getContentView() {
        return view;
    }
}
