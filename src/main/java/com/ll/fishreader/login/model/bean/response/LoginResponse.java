/*
 * Login reply whose data field is read as a SessionUser. getData returns the same object as
 * getUser, typed as Object because BaseResponse is extended raw.
 */
package com.ll.fishreader.login.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.login.model.bean.SessionUser;

public class LoginResponse extends BaseResponse {
    @SerializedName("data") private SessionUser data;

    @Override
    public Object getData() {
        return getUser();
    }

    public SessionUser getUser() {
        return data;
    }
}
