package com.alsania.mvvm.gift;

import android.view.View;

public interface LiveRoomCallback {
    void onRoomAction(View rootView,String enterUrl, String title, int h5Type, String param1, int param2, int param3, int param4, String param5, String param6, boolean isVest, int param7, String param8);
}
