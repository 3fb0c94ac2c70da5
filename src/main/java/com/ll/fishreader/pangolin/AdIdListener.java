package com.ll.fishreader.pangolin;

/**
 * Callback that is handed the id of the book (page) the ads are shown for.
 */
public interface AdIdListener {
    void onBookIdReceived(String bookId);

    default void setBookId(String bookId) {
        onBookIdReceived(bookId);
    }
}
