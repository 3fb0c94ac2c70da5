package com.ll.fishreader.booksearch.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.booksearch.bean.HotWordBean;

/**
 * Envelope of the recommended hot search words.
 */
public class HotWordResponse {
    @SerializedName("data")
    private HotWordBean data;

    public HotWordBean getData() {
        return data;
    }
}
