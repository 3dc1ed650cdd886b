/*
 * Receives a notification tap as a deep link in the Intent data, turns it into a launch Intent
 * through PushRouter, starts it and closes itself; without data it closes at once. It shows
 * nothing of its own and ignores refresh.
 */
package com.alsania.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.leisi.ui.R;
import com.alsania.mvvm.gift.PushRouter;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DeepLinkIntents;

public class HWJPushMsgRecieveActivity extends BaseActivity {

    @Override
    public void init() {
        PushRouter pushRouter = new PushRouter();

        if (getIntent().getData() == null) {
            finish();
            return;
        }
        String deeplink = getIntent().getData().toString();
        // An empty link string is skipped, but the activity still finishes.
        if (!TextUtils.isEmpty(deeplink)) {
            String tempDeeplink = pushRouter.parseNotificationUrl(deeplink, this);
            Intent intent = pushRouter.buildLaunchIntent(this, tempDeeplink, activityList);
            DeepLinkIntents.startIntent(this, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwjpush_msg_recieve);
        init();
    }

    @Override
    public void refresh(Object... params) {

    }

}
