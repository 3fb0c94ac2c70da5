package com.ll.fishreader.pay.event;

/**
 * A payment's result. result (also read as the code) 2 means success.
 */
public class PayResultEvent {
    private final int result;
    private final String message;

    public PayResultEvent(int result, String message) {
        this.result = result;
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public int getCode() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
