/*
 * Receives the results of gift sends, bag refreshes, balance lookups and gift disabling.
 */
package com.alsania.mvvm.gift;

public interface GiftCallback {
    void onMoneyUpdated(int money);

    void onSendFinished();

    void onDisableResult(int status);

    void onGiftRefresh();

    void onGiftSent(boolean backpack, String type);

    void onBagExhausted();
}
