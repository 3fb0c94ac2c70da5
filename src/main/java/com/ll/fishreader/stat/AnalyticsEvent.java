/*
 * Collects an event's attributes in a string map and, when reported, passes the event id and that
 * map to ReportUtils.count. Every named setter goes through put, so all values are strings and a
 * later value for a key replaces the earlier one.
 */
package com.ll.fishreader.stat;

import com.ll.fishreader.utils.AppUtils;
import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

/**
 * One analytics event being built: its id plus attributes, ended by report() (or send()), which
 * counts it through ReportUtils. Every chain method returns the builder.
 */
public class AnalyticsEvent {
    private final String eventId;
    private final HashMap<String, String> params = new HashMap<>();

    protected AnalyticsEvent(String eventId) {
        this.eventId = eventId;
    }

    public static AnalyticsEvent of(String eventId) {
        return new AnalyticsEvent(eventId);
    }

    public static AnalyticsEvent create(String eventId) {
        return of(eventId);
    }

    public AnalyticsEvent put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public AnalyticsEvent putString(String key, String value) {
        return put(key, value);
    }

    /**
     * Stores the number as its decimal text; for example, 3 becomes "3".
     */
    public AnalyticsEvent putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public AnalyticsEvent attr(String key, String value) {
        return put(key, value);
    }

    /**
     * Stored under the key curpage; module, below, uses the key module.
     */
    public AnalyticsEvent page(String page) {
        return put("curpage", page);
    }

    public AnalyticsEvent setPage(String page) {
        return page(page);
    }

    public AnalyticsEvent module(String module) {
        return put("module", module);
    }

    /**
     * The map is not cleared after counting, so calling this again reports the same event and
     * attributes a second time.
     */
    public void report() {
        ReportUtils.count(AppUtils.getContext(), eventId, params);
    }

    public void send() {
        report();
    }
}
