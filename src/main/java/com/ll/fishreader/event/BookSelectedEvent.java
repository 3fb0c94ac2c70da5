/*
 * Event pairing a CollBookBean with whether it is now selected.
 */
package com.ll.fishreader.event;

import com.ll.fishreader.model.bean.CollBookBean;

public class BookSelectedEvent {
    public boolean selected;
    public CollBookBean book;

    public BookSelectedEvent(boolean selected, CollBookBean book) {
        this.selected = selected;
        this.book = book;
    }
}
