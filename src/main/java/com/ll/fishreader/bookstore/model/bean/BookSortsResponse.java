/*
 * Gson envelope whose data field holds the category package.
 */
package com.ll.fishreader.bookstore.model.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.sort.BookSortPackage;

/**
 * Envelope of the book categories.
 */
public class BookSortsResponse {
    /**
     * Null when the reply has no "data" key.
     */
    @SerializedName("data")
    private BookSortPackage data;

    public BookSortPackage getData() {
        return data;
    }
}
