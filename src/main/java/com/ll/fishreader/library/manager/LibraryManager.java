package com.ll.fishreader.library.manager;

import android.content.Context;

import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfigRepository;

/**
 * Starts the app's libraries: the chapter parser's cloud rules, which load in the background (App
 * starts the parser itself).
 */
public class LibraryManager {
    private static final LibraryManager INSTANCE = new LibraryManager();

    public static LibraryManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        ParserConfigRepository.getInstance();
    }
}
