/*
 * Gson fills data from the JSON key "data" with the user's reward records, and leaves it null when
 * that key is absent.
 */
package com.ll.fishreader.tip.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.tip.bean.RewardRecordBean;
import java.util.List;

/**
 * Envelope of the user's own reward records.
 */
public class OwnListResponse {
    @SerializedName("data")
    private List<RewardRecordBean> data;

    public List<RewardRecordBean> getData() {
        return data;
    }
}
