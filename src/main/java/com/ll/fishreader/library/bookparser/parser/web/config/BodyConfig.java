/*
 * Holds the body part of one site rule: a CSS selector for the content element and
 * regex-to-replacement pairs applied to that element's HTML.
 */
package com.ll.fishreader.library.bookparser.parser.web.config;

import java.util.Map;

public class BodyConfig {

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
