package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A book the rank search found. searchWord is the title that was searched for; it is set by the
 * app, and an empty one means nothing matched.
 */
public class FishReaderRankSearchBean {
    @SerializedName("book_id")
    private String bookId;
    @SerializedName("title")
    private String title;
    @SerializedName("author")
    private String author;
    @SerializedName("cover")
    private String cover;

    private transient String searchWord;

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * A new CollBookBean for this book, with its dates set to now.
     */
    public CollBookBean createCollBookBean() {
        CollBookBean book = new CollBookBean();
        book.setBookId(bookId);
        book.setTitle(title);
        book.setAuthor(author);
        book.setCover(cover);
        book.initDefaults();
        return book;
    }
}
