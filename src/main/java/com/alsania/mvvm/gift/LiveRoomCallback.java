/*
 * Single callback that reports a gift chosen in a room view, with its details and bag origin.
 */
package com.alsania.mvvm.gift;

import android.view.View;

public interface LiveRoomCallback {
    void onRoomAction(View rootView,String giftName, String imageUrl, int giftId, String price, int subcategory, int bannerTemplateId, int giftNum, String category, String note, boolean fromBag, int position, String bagGiftId);
}
