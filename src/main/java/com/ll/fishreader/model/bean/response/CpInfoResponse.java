package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.CpInfoBean;

/**
 * Envelope of a content provider's channel info.
 */
public class CpInfoResponse {
    @SerializedName("data")
    private CpInfoBean data;

    public CpInfoBean getData() {
        return data;
    }
}
