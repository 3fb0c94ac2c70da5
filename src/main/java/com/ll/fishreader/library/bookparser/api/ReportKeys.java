package com.ll.fishreader.library.bookparser.api;

/**
 * Event keys of the parser library's reports.
 */
public class ReportKeys {
    private static final String PREFIX = "bookparser_";

    public static String buildCountKey(String name) {
        return PREFIX + name;
    }
}
