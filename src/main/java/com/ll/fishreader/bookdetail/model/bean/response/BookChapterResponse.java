/*
 * Outer envelope of the chapter-list reply; Gson maps the object under the data key to a
 * BookChapterInfo.
 */
package com.ll.fishreader.bookdetail.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.bookdetail.data.BookChapterInfo;

public class BookChapterResponse {
    @SerializedName("data")
    BookChapterInfo data;

    public BookChapterInfo getData() {
        return data;
    }
}
