package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.BehaviorInfo;

/**
 * Envelope of the behaviour info; getData is null when "data" is missing.
 */
public class BehaviorInfoResponse {
    @SerializedName("data")
    private BehaviorInfo data;

    public BehaviorInfo getData() {
        return data;
    }
}
