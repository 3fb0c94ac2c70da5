/*
 * Chapter list entry that Gson maps from snake_case JSON keys to its fields. It also has a local
 * id that the JSON never carries.
 */
package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a book's chapter list, read from the server's "chapters" and stored by
 * CollBookManager (table BOOK_CHAPTER_BEAN) in list order.
 */
public class BookChapterBean {
    /**
     * Because id is transient, Gson neither reads nor writes it, so it is null after parsing until
     * setId assigns the stored row's key.
     */
    private transient Long id;
    @SerializedName("book_id")
    private String bookId;
    @SerializedName("chapter_id")
    private String chapterId;
    @SerializedName("title")
    private String title;
    @SerializedName("link")
    private String link;
    /**
     * Kept as the raw string from the JSON; no value is checked here.
     */
    @SerializedName("book_source")
    private String bookSource;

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }
}
