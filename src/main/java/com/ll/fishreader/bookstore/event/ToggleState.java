/*
 * Holds one on/off flag, fixed at construction and read through getEnabled.
 */
package com.ll.fishreader.bookstore.event;

public class ToggleState {

    private boolean enabled;


    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

}
