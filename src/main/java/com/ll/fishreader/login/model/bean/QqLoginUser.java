/*
 * QQ login user: the common user fields plus the openid returned by the QQ login endpoint.
 */
package com.ll.fishreader.login.model.bean;

import com.google.gson.annotations.SerializedName;

public class QqLoginUser extends LoginUserBean {
    @SerializedName("openid")
    String openId;

    public String getOpenId() {
        return openId;
    }

}
