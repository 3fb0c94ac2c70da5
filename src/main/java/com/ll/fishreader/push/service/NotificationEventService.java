package com.ll.fishreader.push.service;

import com.ll.fishreader.stat.Analytics;

/**
 * Reports what happens to the app's notifications (shown, clicked) with where they came from.
 */
public class NotificationEventService {

    public static void reportEvent(String action, String from, int type, String title) {
        Analytics.event("notification")
                .put("action", action)
                .put("from", from)
                .putInt("type", type)
                .put("title", title)
                .send();
    }
}
