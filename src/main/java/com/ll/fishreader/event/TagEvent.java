/*
 * Event carrying one public text string set at construction.
 */
package com.ll.fishreader.event;

public class TagEvent {
    public String text;

    public TagEvent(String text) {
        this.text = text;
    }
}
