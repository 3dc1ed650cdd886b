/*
 * Inflates a standalone intro layout and, as soon as createView is called, loads the intro page
 * (the stored web base address plus a fixed path) into its web view.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.leisi.ui.R;
import com.alsania.utils.PreferenceUtils;

/**
 * 爱情团队介绍视图
 */

public class TrueLoveGroupIntroView {

    private View rootView;
    private X5WebView introWebView;
    private Context context;

    public TrueLoveGroupIntroView(Activity activity) {
        // Only the application context is kept, for inflation and reading the stored address.
        this.context = activity.getApplicationContext();
    }

    public View createView() {
        rootView = View.inflate(context, R.layout.dialog_true_love_group_introduction, null);
        loadIntroduction(rootView);
        return rootView;
    }

    private void loadIntroduction(View root) {
        String introduction = PreferenceUtils.getWebAddress(context) + "/traditional/trueLoveGroup/trueLoveGroup.html";
        introWebView = (X5WebView) root.findViewById(R.id.wv_true_love_group_introduction);
        introWebView.loadUrl(introduction);
    }
}
