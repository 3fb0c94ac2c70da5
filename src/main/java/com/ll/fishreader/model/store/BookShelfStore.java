package com.ll.fishreader.model.store;

/**
 * The shelf store under the name App uses; one store with model.local.BookShelfStore.
 */
public class BookShelfStore extends com.ll.fishreader.model.local.BookShelfStore {
    public static com.ll.fishreader.model.local.BookShelfStore getInstance() {
        return com.ll.fishreader.model.local.BookShelfStore.getInstance();
    }
}
