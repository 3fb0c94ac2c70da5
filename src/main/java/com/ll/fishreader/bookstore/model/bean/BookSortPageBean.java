package com.ll.fishreader.bookstore.model.bean;

import com.ll.fishreader.model.bean.BookListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a category's books; empty when the category has no more.
 */
public class BookSortPageBean {
    private final List<BookListItem> books;

    public BookSortPageBean(List<BookListItem> books) {
        this.books = books == null ? new ArrayList<>() : books;
    }

    public List<BookListItem> getBooks() {
        return books;
    }
}
