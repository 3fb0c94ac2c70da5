package com.ll.fishreader.reader.module.bean;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.CollBookBean;

/**
 * Envelope of the screen configuration, which names one book.
 */
public class ScreenConfigResponse {
    @SerializedName("data")
    private CollBookBean data;

    public CollBookBean getData() {
        return data;
    }
}
