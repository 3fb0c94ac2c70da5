package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookListItem;
import java.util.List;

/**
 * Envelope of one page of a ranked or sorted book list.
 */
public class BookListResponse {
    @SerializedName("data")
    private List<BookListItem> data;

    public List<BookListItem> getData() {
        return data;
    }
}
