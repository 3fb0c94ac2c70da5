package com.ll.fishreader.pay.event;

/**
 * A VIP purchase ended. result 1 means success.
 */
public class PayEvent {
    private final int result;

    public PayEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
