/*
 * Opens the screen a push notification points to and then closes itself. The deep link comes from
 * the Intent data or, failing that, from the JMessageExtra extra; PushRouter turns it into a
 * launch Intent that DeepLinkIntents starts. It shows nothing of its own and ignores refresh.
 */
package com.alsania.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.leisi.ui.R;
import com.alsania.mvvm.gift.PushRouter;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DeepLinkIntents;

public class OPPOFCMJPushMsgRecieveActivity extends BaseActivity {

    @Override
    public void init() {
        PushRouter pushRouter = new PushRouter();
        String dpLink = null;
        if (getIntent().getData() != null) {
            dpLink = getIntent().getData().toString();
        }
        // The extra is read only when the data gave no link.
        if (TextUtils.isEmpty(dpLink) && getIntent().getExtras() != null) {
            dpLink = getIntent().getExtras().getString("JMessageExtra");
        }

        if (!TextUtils.isEmpty(dpLink)) {
            String tempDpLink = pushRouter.parseNotificationUrl(dpLink, this);
            Intent intent = pushRouter.buildLaunchIntent(this, tempDpLink, activityList);
            DeepLinkIntents.startIntent(this, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oppofcmjpush_msg_recieve);
        init();
    }

    @Override
    public void refresh(Object... params) {
    }
}
