/*
 * Carries the outcome of a payment attempt through EventBus. The no-argument constructor means
 * success, and the other takes an explicit status.
 */
package com.alsania.utils.pay;

public class PayEvent {
    private PayStatus result;

    public PayEvent() {
        result = PayStatus.PAY_SUCCESS;
    }

    public PayEvent(PayStatus result) {
        this.result = result;
    }

    public PayStatus getResult() {
        return result;
    }

    public enum PayStatus {
        PAY_SUCCESS,
        PAY_FAILED
    }
}
