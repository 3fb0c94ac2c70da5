/*
 * Contract for chapter paginators: lay a chapter out into pages at a set view size, and share a
 * title-keyed page cache between parsers.
 */
package com.ll.fishreader.widget.page;

import android.support.annotation.Nullable;
import android.util.LruCache;

import java.io.BufferedReader;
import java.util.List;

public interface PageParser {
    List<TxtPage> parse(TxtChapter chapter, BufferedReader reader, boolean useParseCache);

    void setSize(int w, int h);

    void mergeCache(@Nullable PageParser pageParser);

    @Nullable
    LruCache<String, List<TxtPage>> getCache();

}
