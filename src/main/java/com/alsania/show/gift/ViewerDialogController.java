/*
 * Creates and shows a new ViewerDialogFragment under a fixed tag on each showDialog call;
 * dismissDialog closes only the most recently shown one and does nothing before the first show.
 */
package com.alsania.show.gift;

import androidx.fragment.app.FragmentManager;

import com.alsania.show.fragment.ViewerDialogFragment;

public class ViewerDialogController {
    private FragmentManager fragmentManager;
    private ViewerDialogFragment dialog;

    public ViewerDialogController(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public void showDialog() {
        dialog = new ViewerDialogFragment();
        dialog.show(fragmentManager, "EditNameDialog");
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
