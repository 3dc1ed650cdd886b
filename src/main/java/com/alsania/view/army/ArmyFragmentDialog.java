/*
 * A Dialog that keeps an ArmyFragment in step with its own lifecycle. Showing first asks the
 * fragment to create its loading dialog. Dismissing refreshes the fragment's title icon and closes
 * the loading dialog before the dialog itself closes.
 */
package com.alsania.view.army;

import android.app.Dialog;
import android.content.Context;

import com.alsania.fragment.army.ArmyFragment;

public class ArmyFragmentDialog extends Dialog {
    private ArmyFragment armyFragment;

    public ArmyFragmentDialog(Context context, ArmyFragment myFragment, int themeResId) {
        super(context, themeResId);
        armyFragment = myFragment;
    }

    @Override
    public void dismiss() {
        armyFragment.refreshTitleIcon();
        armyFragment.dismissLoading();
        super.dismiss();
    }

    @Override
    public void show() {
        armyFragment.createLoadingDialog();
        super.show();
    }
}
