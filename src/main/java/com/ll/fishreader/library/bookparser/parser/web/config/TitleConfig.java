/*
 * Holds the title part of one site rule: a CSS selector for the title element and
 * regex-to-replacement pairs applied to its HTML. An empty selector means no title is taken.
 */
package com.ll.fishreader.library.bookparser.parser.web.config;

import java.util.Map;

public class TitleConfig {

    private String selector;
    private Map<String, String> replaceAll;

    public String getSelector() {
        return selector;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public Map<String, String> getReplaceAll() {
        return replaceAll;
    }

    public void setReplaceAll(Map<String, String> replaceAll) {
        this.replaceAll = replaceAll;
    }
}
