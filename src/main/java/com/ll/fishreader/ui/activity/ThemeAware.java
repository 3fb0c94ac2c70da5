package com.ll.fishreader.ui.activity;

/**
 * A reader template that follows the reader's night mode.
 */
public interface ThemeAware {
    void onNightModeChanged(boolean nightMode);
}
