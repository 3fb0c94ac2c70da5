package com.ll.fishreader;

/**
 * Another name for the app's one bus, {@link EventBus}.
 */
public class EventCenter {
    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
