package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A book category with its name and the number of books in it.
 */
public class BookSortBean {
    @SerializedName("name")
    private String name;
    @SerializedName("book_count")
    private int bookCount;

    public String getName() {
        return name;
    }

    public int getBookCount() {
        return bookCount;
    }
}
