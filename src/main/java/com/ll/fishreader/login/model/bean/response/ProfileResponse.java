/*
 * SMS reply wrapper. Its data may be null, which is why AccountManager replaces a missing value
 * with a new EmptyAccount.
 */
package com.ll.fishreader.login.model.bean.response;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.login.model.bean.EmptyAccount;

public class ProfileResponse {
    @SerializedName("data") private EmptyAccount data;

    @Nullable
    public EmptyAccount getData() {
        return data;
    }
}
