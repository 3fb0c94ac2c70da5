package com.ll.fishreader.reader.module.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A recommendation shown at a chapter end: its type (1 one book, 2 three books, 3 a chapter, 4 an
 * activity picture), its title and its items.
 */
public class RecommendResult {
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("items")
    private List<ReaderRecItemBean> items;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<ReaderRecItemBean> getItems() {
        return items;
    }
}
