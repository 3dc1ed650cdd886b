/*
 * Parses a "productId_fee" action, then shows a bottom dialog with the fee; the chosen pay type is
 * ordered through one PayManager kept for the controller's life. The click listener reads the
 * dialog field, which is assigned before the dialog is shown, so no click can arrive while it is
 * unset. release only dismisses the open dialog and forgets it; the PayManager stays.
 */
package com.alsania.ui.room;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayManager;
import com.alsania.view.PayDialogView;
import com.alsania.view.PopupDialog;
import com.leisi.ui.R;

/**
 * The recharge dialog (PayDialogView) that a page opens with showself://recharge/{action}, where
 * action names the product as "productId_fee" (no diamonds: the dialog's diamond line stays
 * empty). The user picks Alipay or WeChat and PayManager orders it for the room given (0 for
 * none); the pay result comes back as a PayEvent.
 */
public class PayController {

    private final BaseActivity activity;
    private final int roomId;
    private PayManager payManager;
    private PopupDialog dialog;

    public PayController(BaseActivity activity, int roomId) {
        this.activity = activity;
        this.roomId = roomId;
    }

    public void startRecharge(String action) {
        final int productId;
        final double fee;
        final String[] parts;
        // Any malformed action ends here with a pay-failed toast: "12" has no parts[1], and "x_3"
        // fails parseInt. Both are RuntimeExceptions. "12_6.5" gives product 12 and fee 6.5.
        try {
            parts = action.split("_");
            productId = Integer.parseInt(parts[0]);
            fee = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            Utils.showToast(R.string.pay_failed);
            return;
        }
        // Created on the first recharge and reused, so repeated recharges share one PayManager.
        if (payManager == null) {
            payManager = new PayManager(activity);
        }
        View.OnClickListener choice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The close icon only dismisses. Any other clicked view pays: the Alipay row with
                // type 116, everything else with 131.
                if (v.getId() != R.id.iv_close) {
                    payManager.payWithType(v.getId() == R.id.ll_alipay ? 116 : 131, productId, fee, roomId);
                }
            }
        };
        dialog = new PopupDialog();
        // The fee is shown as the raw text after the underscore plus the yuan sign, so "6.50"
        // stays "6.50" rather than the parsed 6.5.
        dialog.showDialogWithStyle(activity, new PayDialogView(choice, activity, activity.getString(R.string.recharge), parts[1] + "元", "", false).createView(), 1, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
