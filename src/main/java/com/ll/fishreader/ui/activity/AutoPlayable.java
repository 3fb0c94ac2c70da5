package com.ll.fishreader.ui.activity;

/**
 * Something that can start its video by itself.
 */
public interface AutoPlayable {
    void setAutoPlay(boolean autoPlay);
}
