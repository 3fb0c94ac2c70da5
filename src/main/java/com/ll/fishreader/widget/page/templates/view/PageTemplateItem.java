package com.ll.fishreader.widget.page.templates.view;

/**
 * Anything registered with PageStateRegistry: template loaders, page ads and the views they show.
 */
public interface PageTemplateItem {

    /** The item's view was shown (View.VISIBLE) or hidden over the page. */
    default void onVisibilityChanged(int visibility) {
    }

    /** The item's view was taken off the page. */
    default void onUnbind() {
    }

    /** The tallest the item's ad may be, in px. */
    default void setMaxAdHeight(int maxHeight) {
    }
}
