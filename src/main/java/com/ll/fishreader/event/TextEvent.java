/*
 * Event carrying one public text string set at construction.
 */
package com.ll.fishreader.event;

public class TextEvent {
    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
