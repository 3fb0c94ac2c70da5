package com.ll.fishreader.analytics;

/**
 * Another name for {@link com.ll.fishreader.stat.AnalyticsEvent}.
 */
public class AnalyticsEvent extends com.ll.fishreader.stat.AnalyticsEvent {
    private AnalyticsEvent() {
        super(null);
    }
}
