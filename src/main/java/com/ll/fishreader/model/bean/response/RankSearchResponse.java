package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.FishReaderRankSearchBean;
import java.util.List;

/**
 * Envelope of the books the rank search found.
 */
public class RankSearchResponse {
    @SerializedName("data")
    private List<FishReaderRankSearchBean> data;

    public List<FishReaderRankSearchBean> getData() {
        return data;
    }
}
