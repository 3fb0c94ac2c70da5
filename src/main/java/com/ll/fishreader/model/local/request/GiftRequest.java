package com.ll.fishreader.model.local.request;

/**
 * The reader's question about the new-user gift: which chapter of which book is being read.
 */
public class GiftRequest {
    private final String bookId;
    private final int chapterIndex;

    private GiftRequest(String bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }

    public static GiftRequest of(String bookId, int chapterIndex) {
        return new GiftRequest(bookId, chapterIndex);
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
