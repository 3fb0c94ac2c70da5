package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One reading-time entry in the upload to Book/readBookRecord (the "read_time" list): seconds read
 * in one book on one day.
 */
public class ReadTimeBean {
    @SerializedName("book_id")
    public String bookId;
    @SerializedName("date")
    public String date;
    @SerializedName("seconds")
    public long seconds;
}
