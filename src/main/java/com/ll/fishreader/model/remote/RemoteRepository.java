package com.ll.fishreader.model.remote;

import com.ll.fishreader.model.repository.BookRepository;

/**
 * The app's general repository, under the name the web bridge uses.
 */
public class RemoteRepository {

    public static BookRepository getInstance() {
        return BookRepository.getInstance();
    }
}
