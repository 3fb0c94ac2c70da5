package com.ll.fishreader.widget.page.templates;

/**
 * Something drawn into a page, placed at the top, middle or bottom of the page's text area.
 */
public interface DrawableInPage {

    enum Location {
        LOCATION_TOP,
        LOCATION_MIDDLE,
        LOCATION_BOTTOM
    }

    Location getLocation();
}
