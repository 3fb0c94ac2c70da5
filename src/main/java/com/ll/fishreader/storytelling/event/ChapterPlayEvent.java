package com.ll.fishreader.storytelling.event;

/**
 * Another name for {@link StorytellingEvent}: its subscribers receive it.
 */
public class ChapterPlayEvent extends StorytellingEvent {
}
