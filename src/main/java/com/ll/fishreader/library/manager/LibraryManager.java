package com.ll.fishreader.library.manager;

import android.content.Context;

import com.ll.fishreader.library.bookparser.BookContentParser;
import com.ll.fishreader.library.bookparser.parser.web.config.ParserConfigRepository;

/**
 * Starts the app's libraries: the chapter parser and its cloud rules, which load in the background.
 */
public class LibraryManager {
    private static final LibraryManager INSTANCE = new LibraryManager();

    public static LibraryManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        BookContentParser.getInstance().init(context);
        ParserConfigRepository.getInstance();
    }
}
