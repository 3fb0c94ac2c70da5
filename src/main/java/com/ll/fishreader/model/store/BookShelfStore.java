package com.ll.fishreader.model.store;

/**
 * The shelf store under the name App uses; one store with model.local.BookShelfStore.
 */
public final class BookShelfStore {
    public static com.ll.fishreader.model.local.BookShelfStore getInstance() {
        return com.ll.fishreader.model.local.BookShelfStore.getInstance();
    }
}
