package com.ll.fishreader.tip.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.tip.bean.TipBean;

/**
 * Envelope of the reward (tip) guide of a book.
 */
public class RewardGuideResponse {
    @SerializedName("data")
    private TipBean data;

    public TipBean getData() {
        return data;
    }
}
