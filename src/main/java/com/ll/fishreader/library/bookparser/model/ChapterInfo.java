/*
 * Mutable holder for one chapter list entry, with plain getters and setters that do no checking or
 * conversion.
 */
package com.ll.fishreader.library.bookparser.model;

/**
 * 章节信息: one entry of a chapter list, kept apart from the reader's TxtChapter so that the parser
 * does not depend on the reader.
 */
public class ChapterInfo {
    private String chapterId;
    private String bookSource;
    private String bookId;
    private String link;
    private String title;
    /**
     * Both positions are longs that default to 0 until set. Nothing here ties the two together or
     * compares them.
     */
    private long startPosition;
    private long endPosition;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }
}
