/*
 * Single shared source of the store's categories, unwrapped from their envelope.
 */
package com.ll.fishreader.bookstore.model.repository;

import com.ll.fishreader.bookstore.model.bean.BookSortsResponse;
import com.ll.fishreader.bookstore.model.remote.BookStoreApi;
import com.ll.fishreader.model.bean.sort.BookSortPackage;
import com.ll.fishreader.network.main.NetworkManager;

import io.reactivex.Single;

/**
 * The store's book categories.
 */
public class BookStoreRepository {
    private static final BookStoreRepository INSTANCE = new BookStoreRepository();

    public static BookStoreRepository getInstance() {
        return INSTANCE;
    }

    public Single<BookSortPackage> getBookSorts() {
        // If the reply has no data, getData returns null, and RxJava's map turns that into a
        // NullPointerException error instead of emitting null.
        return NetworkManager.getInstance().create(BookStoreApi.class).getBookSorts().map(BookSortsResponse::getData);
    }
}
