package com.ll.fishreader.analytics;

/**
 * Another name for {@link com.ll.fishreader.stat.Analytics}.
 */
public class EventReporter extends com.ll.fishreader.stat.Analytics {
}
