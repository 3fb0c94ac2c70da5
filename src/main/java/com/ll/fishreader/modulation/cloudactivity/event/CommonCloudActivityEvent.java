/*
 * An immutable pairing of an event id with an optional payload object. The one-argument
 * constructor leaves the payload null, so a reader of getObjParams must allow for null.
 */
package com.ll.fishreader.modulation.cloudactivity.event;

/**
 * A cloud activity signal, e.g. got_new_user_gift, show_bookstore_float_widget,
 * show_new_user_read_gift.
 */
public class CommonCloudActivityEvent {
    private final String eventId;
    private final Object objParams;

    public CommonCloudActivityEvent(String eventId) {
        this(eventId, null);
    }

    public CommonCloudActivityEvent(String eventId, Object objParams) {
        this.eventId = eventId;
        this.objParams = objParams;
    }

    public String getEventId() {
        return eventId;
    }

    public Object getObjParams() {
        return objParams;
    }
}
