package com.ll.fishreader.login.event;

/**
 * Posted on the EventBus after a logout.
 */
public class LogoutEvent {
    private final boolean success;

    public LogoutEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
