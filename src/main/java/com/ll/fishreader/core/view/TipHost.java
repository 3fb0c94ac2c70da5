package com.ll.fishreader.core.view;

/**
 * The screen that shows the one-time "top and refresh" tip over its tab bar for its pages.
 */
public interface TipHost {
    void showTipPopup();

    void dismissTipPopup();
}
