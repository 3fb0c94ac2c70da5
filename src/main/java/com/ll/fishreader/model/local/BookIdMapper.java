package com.ll.fishreader.model.local;

import com.ll.fishreader.utils.SharedPrefs;

/**
 * Remembers which real book id a raw id (a book name or an alias) resolved to, across starts.
 */
public class BookIdMapper {
    private static final String PREFS = "book_id_mapper";
    private static final BookIdMapper INSTANCE = new BookIdMapper();

    public static BookIdMapper getInstance() {
        return INSTANCE;
    }

    /** The real id saved for rawId, or null when it was never resolved. */
    public String getRealBookId(String rawId) {
        return SharedPrefs.getInstance().getString(PREFS, rawId, null);
    }

    public void saveRealBookId(String rawId, String realId) {
        SharedPrefs.getInstance().putString(PREFS, rawId, realId);
    }
}
