package com.ll.fishreader.stat;

/**
 * Entry to the analytics events. click and expose mark the event's action.
 */
public class Analytics {
    public static AnalyticsEvent event(String eventId) {
        return AnalyticsEvent.of(eventId);
    }

    public static AnalyticsEvent create(String eventId) {
        return AnalyticsEvent.of(eventId);
    }

    public static AnalyticsEvent click(String eventId) {
        return AnalyticsEvent.of(eventId).put("action", "click");
    }

    public static AnalyticsEvent expose(String eventId) {
        return AnalyticsEvent.of(eventId).put("action", "expose");
    }
}
