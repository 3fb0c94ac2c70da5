package com.ll.fishreader.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Book source ids with special handling. The server names a book's sources and distributors with
 * these ids.
 */
public class Constants {
    /** Copyright providers: their chapter lists are kept in the local database. */
    public static final Collection<String> CP_IDS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("fishreader_cp")));

    /** Distributors whose books are free to read and to share. */
    public static final Collection<String> FREE_DISTRIBUTOR_IDS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("fishreader")));

    /** Sources whose chapter list is saved when a whole book is cached: the copyright providers. */
    public static final Collection<String> SYNC_CHAPTER_SOURCES = CP_IDS;
}
