/*
 * Reply whose data field is read as an AccountProfile. It is null if absent, and AccountManager
 * unwraps it.
 */
package com.ll.fishreader.login.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.login.model.bean.AccountProfile;

public class PersonalInfoResponse {
    @SerializedName("data") AccountProfile data;

    public AccountProfile getData() {
        return data;
    }
}
