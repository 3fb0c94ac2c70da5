package com.ll.fishreader.reader;

import com.ll.fishreader.reader.module.bean.ReaderAdConfig;

/**
 * Holds the reader's ad settings; the three getters are one value under the names its callers use.
 */
public class ReaderManager {
    private static final ReaderManager INSTANCE = new ReaderManager();

    private final ReaderAdConfig adConfig = new ReaderAdConfig();

    public static ReaderManager getInstance() {
        return INSTANCE;
    }

    public ReaderAdConfig getAdConfig() {
        return adConfig;
    }

    public ReaderAdConfig getConfig() {
        return getAdConfig();
    }

    public ReaderAdConfig getReaderAdConfig() {
        return getAdConfig();
    }
}
