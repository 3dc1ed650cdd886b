package com.alsania.ui.room;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayManager;
import com.leisi.ui.R;

/**
 * The recharge dialog that a page opens with showself://recharge/{action}, where action names the
 * product as "productId_fee". The user picks Alipay or WeChat and PayManager orders it for the
 * room given (0 for none); the pay result comes back as a PayEvent.
 */
public class PayController {

    private final BaseActivity activity;
    private final int roomId;
    private PayManager payManager;
    private AlertDialog dialog;

    public PayController(BaseActivity activity, int roomId) {
        this.activity = activity;
        this.roomId = roomId;
    }

    public void startRecharge(String action) {
        final int productId;
        final double fee;
        try {
            String[] parts = action.split("_");
            productId = Integer.parseInt(parts[0]);
            fee = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            Utils.showToast(R.string.pay_failed);
            return;
        }
        if (payManager == null) {
            payManager = new PayManager(activity);
        }
        CharSequence[] channels = { activity.getString(R.string.alipay), activity.getString(R.string.weixin_pay) };
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.recharge)
                .setItems(channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        payManager.payWithType(which == 0 ? 116 : 131, productId, fee, roomId);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    public void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
