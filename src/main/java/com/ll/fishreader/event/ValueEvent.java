/*
 * Event carrying a string set only by the constructor, read through getValue.
 */
package com.ll.fishreader.event;

public class ValueEvent {
    private String value;

    public ValueEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
