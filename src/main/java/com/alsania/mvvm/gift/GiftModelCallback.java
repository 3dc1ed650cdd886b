package com.alsania.mvvm.gift;

/**
 * Receives the gift panel model's results (GiftModel): the gifts reloaded, the balance, a send's
 * outcome, the combo countdown, the runway switch and a banner refresh.
 */
public interface GiftModelCallback {

	void onGiftsReset();

	void onBalanceChanged(int money);

	void onSendResult(boolean success, String note);

	void onCountdownStart();

	void onRunwayToggled(int status);

	void onRefreshRequested();
}
