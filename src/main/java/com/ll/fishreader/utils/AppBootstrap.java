package com.ll.fishreader.utils;

import com.ll.fishreader.model.repository.BookRepository;

/**
 * Work done once per process when the first screen opens: the activation report.
 */
public class AppBootstrap {
    private static boolean done;

    public static synchronized void init() {
        if (!done) {
            done = true;
            BookRepository.getInstance().reportImei();
        }
    }

    public static void prepare() {
        init();
    }
}
