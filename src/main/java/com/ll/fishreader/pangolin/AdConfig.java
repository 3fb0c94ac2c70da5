package com.ll.fishreader.pangolin;

/**
 * The inline ad interval in pages under the name TextPageParser reads; it equals
 * AdSettings.defaultPageCount.
 */
public class AdConfig {
    public static int adInterval = AdSettings.defaultPageCount;
}
