/*
 * Single shared entry point for paging through one category's ranked books.
 */
package com.ll.fishreader.bookstore.model.remote;

import com.ll.fishreader.bookstore.model.bean.BookSortResponse;
import com.ll.fishreader.network.main.NetworkManager;

import io.reactivex.Single;

/**
 * The books of a category, a page at a time.
 */
public class BookSortApi {
    private static final BookSortApi INSTANCE = new BookSortApi();

    public static BookSortApi getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the Retrofit service on every call and passes netName as the "type" query. start is
     * an offset, so with limit 20 the second page asks for start 20.
     */
    public Single<BookSortResponse> getSortBooks(String tag, String netName, int start, int limit) {
        return NetworkManager.getInstance().create(BookStoreApi.class).getSortBooks(tag, netName, start, limit);
    }
}
