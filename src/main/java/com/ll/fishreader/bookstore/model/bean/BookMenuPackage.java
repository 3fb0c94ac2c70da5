package com.ll.fishreader.bookstore.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The store's tabs (/Book/getMenueConfig); null data when the key is missing.
 */
public class BookMenuPackage {
    @SerializedName("data")
    private List<BookTitleBean> data;

    public List<BookTitleBean> getData() {
        return data;
    }
}
