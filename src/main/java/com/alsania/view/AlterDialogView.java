/*
 * Builds a confirm-style dialog from an inflated layout. The constructor fills in the title and
 * content and wires both buttons; createDialog then hands the view to a PopupDialog for display.
 * Each button click dismisses that dialog before running whichever callback was registered. The
 * click listeners read the callback fields only when clicked, so callbacks and button text can be
 * set before or after createDialog.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

public class AlterDialogView {
    private TextView titleText;
    private TextView contentText;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView durationText;

    private AlterDialogCallback negativeCallback;
    private AlterDialogCallback positiveCallback;

    public interface AlterDialogCallback {
        void onAction();
    }

    private PopupDialog dialogHelper;
    private View contentView;

    public AlterDialogView(Context context, String title, String content) {
        this.initView(context, title, content);
    }

    private void initView(Context context, String title, String content) {
        dialogHelper = new PopupDialog();
        // The views found below are looked up once here and reused by the setters, so every setter
        // works right after construction.
        contentView = LayoutInflater.from(context).inflate(R.layout.my_alter_dialog_layout, null);
        titleText = (TextView) contentView.findViewById(R.id.tv_artel_title);
        contentText = (TextView) contentView.findViewById(R.id.tv_artel_content);
        negativeButton = (TextView) contentView.findViewById(R.id.tv_artel_negative);
        positiveButton = (TextView) contentView.findViewById(R.id.tv_artel_positive);
        durationText = (TextView) contentView.findViewById(R.id.tv_alter_pretty_duration);
        titleText.setText(title);
        contentText.setText(content);
        // The dialog is dismissed before the callback runs; with no callback set, the click only
        // closes it.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlterDialogView.this.dismiss();
                if (negativeCallback != null) {
                    negativeCallback.onAction();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlterDialogView.this.dismiss();
                if (positiveCallback != null) {
                    positiveCallback.onAction();
                }
            }
        });
    }

    public Dialog createDialog(Context context) {
        // A ratio of 0.8 gives the content a minimum width of 80% of the display width. The 270 by
        // 180 dp size is passed explicitly, and because neither value is -100, PopupDialog applies
        // it with setLayout. The dialog is shown only if the context is an Activity that is not
        // finishing.
        return dialogHelper.showDialogAt(context, contentView, 0.8f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                DensityUtils.dp2px(context, 270.0f), DensityUtils.dp2px(context, 180.0f), 0);
    }

    /**
     * Goes through PopupDialog.isShowing, which returns false when no dialog has been created yet,
     * so calling this before createDialog does nothing.
     */
    public void dismiss() {
        if (dialogHelper.isShowing()) {
            dialogHelper.dismiss();
        }
    }

    public void setPositiveCallback(AlterDialogCallback callback) {
        this.positiveCallback = callback;
    }

    /**
     * Makes the duration line visible, with the given day count placed as-is inside the fixed
     * wording, e.g. "30".
     */
    public void setValidDays(String str) {
        durationText.setText("有效期" +str+"天");
        durationText.setVisibility(View.VISIBLE);
    }

    public void setNegativeCallback(AlterDialogCallback callback) {
        this.negativeCallback = callback;
    }


    /**
     * Changes only the label; the click still dismisses the dialog and runs the positive callback.
     */
    public void setPositiveText(String text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
        }

    }
}
