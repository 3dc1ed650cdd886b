/*
 * Forwards every broadcast unchanged to the parent's logging and action handling.
 */
package com.alsania.reciever;

import android.content.Context;
import android.content.Intent;

public class JPushNewMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
