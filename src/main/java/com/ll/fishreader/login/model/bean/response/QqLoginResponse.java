/*
 * QQ login reply whose data is read as a QqLoginUser. getData returns that same object as Object,
 * since BaseResponse is extended raw.
 */
package com.ll.fishreader.login.model.bean.response;

import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.login.model.bean.QqLoginUser;

public class QqLoginResponse extends BaseResponse {
    @SerializedName("data")
    QqLoginUser data;

    @Override
    public Object getData() {
        return getUser();
    }

    public QqLoginUser getUser() {
        return data;
    }
}
