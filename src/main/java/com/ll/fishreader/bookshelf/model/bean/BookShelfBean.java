package com.ll.fishreader.bookshelf.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A book's reading progress kept by the server: where the reader was and when (milliseconds).
 */
public class BookShelfBean {
    @SerializedName("time")
    private long updateTime;
    @SerializedName("chapter")
    private String chapter;
    @SerializedName("page_pos")
    private int pagePos;
    @SerializedName("start_line")
    private int startPos;

    public long getUpdateTime() {
        return updateTime;
    }

    public String getChapter() {
        return chapter;
    }

    public int getPagePos() {
        return pagePos;
    }

    public int getStartPos() {
        return startPos;
    }
}
