/*
 * Gson fills this envelope from a response, keeping the welfare activity list under "data".
 */
package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.WelfareAd;
import java.util.List;

/**
 * Envelope of the welfare activities.
 */
public class WelfareActivityResponse {
    @SerializedName("data")
    private List<WelfareAd> data;

    /**
     * Null when the response carries no "data" key.
     */
    public List<WelfareAd> getData() {
        return data;
    }
}
