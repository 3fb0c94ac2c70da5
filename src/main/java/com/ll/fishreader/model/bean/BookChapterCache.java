package com.ll.fishreader.model.bean;

/**
 * The download state of a whole-book chapter cache: its source, and the chapter indexes reached
 * and in total. Stored through BookChapterCacheBeanDao (table BOOK_CHAPTER_CACHE), one row per
 * book.
 */
public class BookChapterCache {
    private Long id;
    private String bookId;
    private String bookSource;
    private int startIndex;
    private int currentIndex;
    private int totalCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
