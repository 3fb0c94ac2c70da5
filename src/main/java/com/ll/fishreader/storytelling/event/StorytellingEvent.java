package com.ll.fishreader.storytelling.event;

/**
 * The chapter that read-aloud is playing.
 */
public class StorytellingEvent {
    public String bookId;
    public int chapterIndex;
}
