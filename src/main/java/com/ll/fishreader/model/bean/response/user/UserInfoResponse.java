package com.ll.fishreader.model.bean.response.user;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.model.bean.UserDetail;

/**
 * Envelope of the signed-in user's account detail.
 */
public class UserInfoResponse {
    @SerializedName("data")
    private UserDetail data;

    public UserDetail getData() {
        return data;
    }
}
