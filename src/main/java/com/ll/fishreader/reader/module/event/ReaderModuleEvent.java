package com.ll.fishreader.reader.module.event;

/**
 * Tells the reader to refresh its modules; the event type alone is the signal.
 */
public class ReaderModuleEvent {
}
