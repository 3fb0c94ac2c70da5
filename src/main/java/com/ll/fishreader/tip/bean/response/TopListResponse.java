/*
 * Gson fills data from the JSON key "data" with a book's ranking entries, kept in the order the
 * server sends them.
 */
package com.ll.fishreader.tip.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.tip.bean.RewardRankBean;
import java.util.List;

/**
 * Envelope of a book's reward ranking.
 */
public class TopListResponse {
    @SerializedName("data")
    private List<RewardRankBean> data;

    public List<RewardRankBean> getData() {
        return data;
    }
}
