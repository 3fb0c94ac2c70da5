/*
 * Outer envelope of the related-books reply, whose data key holds an array read as a list of
 * BookDetailBean.
 */
package com.ll.fishreader.bookdetail.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BookDetailBean;

import java.util.List;

public class BookRelationResponse {
    @SerializedName("data")
    private List<BookDetailBean> data;

    public List<BookDetailBean> getData() {
        return data;
    }
}
