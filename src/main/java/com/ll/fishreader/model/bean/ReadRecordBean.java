package com.ll.fishreader.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One book's reading record in the upload to Book/readBookRecord (the "book_record" map): where in
 * the book the reader is.
 */
public class ReadRecordBean {
    @SerializedName("chapter")
    public int chapter;
    @SerializedName("chapter_id")
    public String chapterId;
    @SerializedName("chapter_title")
    public String chapterTitle;
    @SerializedName("page_pos")
    public int pagePos;
    @SerializedName("start_line")
    public int startLine;
    @SerializedName("time")
    public long time;
}
