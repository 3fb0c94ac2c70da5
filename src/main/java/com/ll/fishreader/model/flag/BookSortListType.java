package com.ll.fishreader.model.flag;

/**
 * The ranking lists; getNetName is the list's "type" value on the server.
 */
public enum BookSortListType {
    POPULAR("popular"),
    HOTSEARCH("hotsearch"),
    SOARING("soaring"),
    COLLECTION("collection"),
    SCORE("score"),
    RETAIN("retain");

    private final String netName;

    BookSortListType(String netName) {
        this.netName = netName;
    }

    public String getNetName() {
        return netName;
    }
}
