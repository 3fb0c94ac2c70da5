package com.ll.fishreader.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.UserFreeInfo;

/**
 * Envelope of the user's free reading time.
 */
public class UserFreeTimeResponse {
    @SerializedName("data")
    private UserFreeInfo data;

    public UserFreeInfo getData() {
        return data;
    }
}
