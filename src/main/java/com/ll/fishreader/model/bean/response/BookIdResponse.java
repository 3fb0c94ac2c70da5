package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the real book id looked up from a raw id or a name.
 */
public class BookIdResponse {
    @SerializedName("data")
    private BookId data;

    public BookId getData() {
        return data;
    }

    public static class BookId {
        @SerializedName("book_id")
        private String bookId;

        public String getBookId() {
            return bookId;
        }
    }
}
