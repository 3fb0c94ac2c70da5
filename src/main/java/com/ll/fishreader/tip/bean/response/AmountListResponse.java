package com.ll.fishreader.tip.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.tip.bean.RewardAmountBean;

/**
 * Envelope of the reward amounts on offer.
 */
public class AmountListResponse {
    @SerializedName("data")
    private RewardAmountBean data;

    public RewardAmountBean getData() {
        return data;
    }
}
