/*
 * Event wrapping a single BookShelfItem in a public field.
 */
package com.ll.fishreader.event;

import com.ll.fishreader.bookshelf.model.bean.BookShelfItem;

public class ItemEvent {
    public BookShelfItem item;

    public ItemEvent(BookShelfItem item) {
        this.item = item;
    }
}
