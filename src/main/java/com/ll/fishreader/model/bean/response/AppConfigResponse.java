package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.config.BookConfig;

/**
 * Envelope of the app configuration; getData is null when "data" is missing.
 */
public class AppConfigResponse {
    @SerializedName("data")
    private BookConfig data;

    public BookConfig getData() {
        return data;
    }
}
