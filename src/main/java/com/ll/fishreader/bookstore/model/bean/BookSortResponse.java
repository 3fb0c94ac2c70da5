package com.ll.fishreader.bookstore.model.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookListItem;

import java.util.List;

/**
 * Envelope of one page of a category's books.
 */
public class BookSortResponse {
    @SerializedName("data")
    private List<BookListItem> data;

    public BookSortPageBean toPageBean() {
        return new BookSortPageBean(data);
    }
}
