/*
 * Gson target for a book's detail JSON, with read-only getters and one conversion to the shelf's
 * CollBookBean. Fields missing from the JSON keep Java defaults: null for Strings and lists, and 0
 * for status and word count.
 */
package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A book's details from the server. status 0 means not finished; word_count is in words.
 * The four converters createCollBookBean, toCollBook, getBook and toCollBookBean are one.
 */
public class BookDetailBean {
    @SerializedName("book_id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("cover")
    private String cover;
    @SerializedName("author")
    private String author;
    @SerializedName("category")
    private String category;
    /**
     * A missing status reads as 0, the same as a book that is not finished.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("word_count")
    private long wordCount;
    @SerializedName("intro")
    private String intro;
    @SerializedName("tags")
    private List<String> tags;
    @SerializedName("distributor_ids")
    private List<String> distributorIds;
    @SerializedName("last_chapter")
    private String lastChapter;
    @SerializedName("last_chapter_id")
    private String lastChapterId;
    @SerializedName("read_param")
    private String readParam;
    @SerializedName("read_extra")
    private String readExtra;

    public String getId() {
        return id;
    }

    /**
     * Returns the same value as getId; both give book_id.
     */
    public String getBookId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public int getStatus() {
        return status;
    }

    public long getWordCount() {
        return wordCount;
    }

    public String getIntro() {
        return intro;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getDistributorIds() {
        return distributorIds;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public String getReadParam() {
        return readParam;
    }

    public String getReadExtra() {
        return readExtra;
    }

    /**
     * A new CollBookBean for this book, with its dates set to now. A finished book (status other
     * than 0) gets the CollBookBean status 1.
     */
    public CollBookBean createCollBookBean() {
        // Each call builds a new object. Category, intro, tags, word count, distributor ids and
        // read_extra are not copied.
        CollBookBean book = new CollBookBean();
        book.setBookId(id);
        book.setTitle(title);
        book.setAuthor(author);
        book.setCover(cover);
        // Collapses the server status to 0 or 1: 0 stays 0, while 2 or -1 become 1.
        book.setStatus(status == 0 ? 0 : 1);
        book.setReadParam(readParam);
        book.setLastChapter(lastChapter);
        book.setLastChapterId(lastChapterId);
        book.initDefaults();
        return book;
    }

    /**
     * These three methods only delegate, so each call returns a separate new CollBookBean and two
     * calls never share an instance.
     */
    public CollBookBean toCollBook() {
        return createCollBookBean();
    }

    public CollBookBean getBook() {
        return createCollBookBean();
    }

    public CollBookBean toCollBookBean() {
        return createCollBookBean();
    }
}
