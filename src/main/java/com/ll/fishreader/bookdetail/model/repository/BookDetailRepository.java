package com.ll.fishreader.bookdetail.model.repository;

import com.ll.fishreader.bookdetail.model.remote.BookRepository;

/**
 * The book detail repository under the name the shelf uses; it is bookdetail.model.remote.BookRepository.
 */
public final class BookDetailRepository {
    private BookDetailRepository() {
    }

    public static BookRepository getInstance() {
        return BookRepository.getInstance();
    }
}
