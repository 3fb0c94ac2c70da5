package com.ll.fishreader.booksearch.bean;

/**
 * Recommended hot search words; the app passes them on without reading their fields.
 */
public class HotWordBean {
}
