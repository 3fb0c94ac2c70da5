/*
 * Event carrying two public booleans: enabled and visible.
 */
package com.ll.fishreader.event;

public class FlagsEvent {
    public boolean enabled;
    public boolean visible;

    public FlagsEvent(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }
}
