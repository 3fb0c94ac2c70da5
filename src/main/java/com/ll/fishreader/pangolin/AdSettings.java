package com.ll.fishreader.pangolin;

/**
 * How the page parsers place inline ads. A negative adRatio places one every defaultPageCount
 * pages; a ratio of 0 or more first counts the chapter's pages and spreads that share of ads over
 * them. AdConfig.adInterval holds the same interval for TextPageParser.
 */
public class AdSettings {
    public static double adRatio = -1;
    public static int defaultPageCount = 5;
}
