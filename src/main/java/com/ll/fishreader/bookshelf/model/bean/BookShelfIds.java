package com.ll.fishreader.bookshelf.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the books on the signed-in user's shelf on the server.
 */
public class BookShelfIds {
    @SerializedName("book_ids")
    private List<String> bookIds;

    public List<String> getBookIds() {
        return bookIds == null ? new ArrayList<>() : bookIds;
    }
}
