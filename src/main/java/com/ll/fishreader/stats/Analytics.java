package com.ll.fishreader.stats;

/**
 * Another name for {@link com.ll.fishreader.stat.Analytics}.
 */
public class Analytics extends com.ll.fishreader.stat.Analytics {
}
