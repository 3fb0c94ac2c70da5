package com.ll.fishreader.widget.page.templates.event;

/**
 * A page template changed; the reader page redraws. The event type alone is the signal.
 */
public class ChapterEvent {
}
