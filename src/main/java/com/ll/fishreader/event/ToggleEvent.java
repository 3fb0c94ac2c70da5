/*
 * Event with a package-private checked flag and a default constructor.
 */
package com.ll.fishreader.event;

public class ToggleEvent {
    boolean checked;
}
