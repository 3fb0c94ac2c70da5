package com.ll.fishreader.pangolin;

/**
 * Callback that is handed the id of the book (page) the ads are shown for.
 */
public interface AdIdListener {
    void onAdIdReceived(String adId);

    default void setBookId(String bookId) {
        onAdIdReceived(bookId);
    }
}
