/*
 * Event carrying a name string; EVENT_SHOW_NEW_USER_GIFT_DIALOG is the one name defined.
 */
package com.ll.fishreader.event;

public class NewUserGiftEvent {
    public static final String EVENT_SHOW_NEW_USER_GIFT_DIALOG = "event_show_new_user_gift_dialog";

    private String eventName;

    public NewUserGiftEvent(String eventName) {
        this.eventName = eventName;
    }
}
