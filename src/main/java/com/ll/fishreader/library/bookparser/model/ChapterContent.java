/*
 * Mutable holder for what a parser extracts from one chapter page, with plain getters and setters
 * that do no checking.
 */
package com.ll.fishreader.library.bookparser.model;

/**
 * 章节内容: the title and plain text a parser takes out of one chapter page.
 */
public class ChapterContent {
    private String title;
    /**
     * BookContentParser treats null or empty content as a failed chapter, and treats an empty
     * title as absent.
     */
    private String content;
    private String bookSource;
    private String chapterId;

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

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }
}
