/*
 * Carries one chapter's text as four String fields that are set and read through accessors. There
 * is no validation, so any field, content included, stays null until its setter is called.
 */
package com.ll.fishreader.model.bean;

/**
 * A chapter's text as the content parser returns it. The chapter id is numeric.
 */
public class ChapterBean {
    private String bookId;
    private String chapterId;
    private String title;
    private String content;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
