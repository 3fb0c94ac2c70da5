/*
 * Outer envelope of the batch book-info reply, whose data key holds an array of BookDetailBean.
 */
package com.ll.fishreader.bookdetail.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookDetailBean;

import java.util.List;

public class BooksInfoResponse {
    @SerializedName("data")
    List<BookDetailBean> data;

    public List<BookDetailBean> getData() {
        return data;
    }
}
