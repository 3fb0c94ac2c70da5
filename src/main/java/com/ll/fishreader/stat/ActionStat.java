package com.ll.fishreader.stat;

/**
 * Entry to the analytics events, by another name.
 */
public class ActionStat {
    public static AnalyticsEvent of(String eventId) {
        return AnalyticsEvent.of(eventId);
    }

    public static AnalyticsEvent create(String eventId) {
        return AnalyticsEvent.of(eventId);
    }
}
