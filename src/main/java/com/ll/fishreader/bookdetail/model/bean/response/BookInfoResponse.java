/*
 * Outer envelope of the book-info reply, whose data key holds one BookDetailBean.
 */
package com.ll.fishreader.bookdetail.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookDetailBean;

public class BookInfoResponse {
    @SerializedName("data")
    BookDetailBean data;

    public BookDetailBean getData() {
        return data;
    }
}
